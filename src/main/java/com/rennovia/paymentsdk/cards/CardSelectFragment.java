package com.rennovia.paymentsdk.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;
import com.rennovia.paymentsdk.Utils.CardTypeAdapter;
import com.rennovia.paymentsdk.Utils.FragmentUtils;

/**
 * Card Selection Fragment
 */
public class CardSelectFragment extends Fragment {

    /**
     * cardNames and cardImages are parallel arrays passed to the adapter; each name must sit at
     * the same index as its image, and both need the same length.
     */
    String[] cardNames = {"Wing"};//card names array
    private ListView cardList; //card list items

    Integer[] cardImages = {R.drawable.wingcard}; // card images array

    public CardSelectFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_select_card, container, false);

        PaymentActivity.setTitleCenter("Select Your Card"); // set action bar title

        final CardTypeAdapter adapter = new CardTypeAdapter(getActivity(), cardNames,  cardImages); // created a new card type adapter

        cardList = (ListView) v.findViewById(R.id.list); // get reference of the list
        cardList.setAdapter(adapter); //set list adapter
        // The clicked position indexes cardNames directly, so the list rows must keep the order of
        // the array given to the adapter.
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // check the current selecting card is wing card or visa or master card
                String selectedCardPayment = cardNames[position];

                // create new fragment regarding to selecting payment option
                Fragment selectedPaymentOption = selectedCardPayment == "FTB/Wing" ? new VisaCardFragment()
                        : selectedCardPayment == "Wing Master Card" ? new MasterCardFragment() :
                        new WingCardFragment();

                // Any name not matched by the choices above falls through to WingCardFragment, the
                // default payment screen.
                FragmentUtils.addFragment(selectedPaymentOption, getFragmentManager());
            }
        });
        return v;
    }


}
