package com.rennovia.paymentsdk.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;
import com.rennovia.paymentsdk.Utils.FragmentUtils;

/**
 * Visa Card Payment Fragment
 */
public class VisaCardFragment extends Fragment {

    Button nextButton; // Next button
    EditText cardNumberInput, expiryDateInput; // Visa card input fields

    public VisaCardFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the Visa input view, sets the shared title and wires the next button; the input
     * fields are only set once this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_visa_card, container, false);
        PaymentActivity.setTitleCenter("VISA Card");

        // These IDs must exist in fragment_visa_card with these view types, or the casts fail and
        // the button listener cannot be attached.
        cardNumberInput = (EditText)v.findViewById(R.id.etCreditCardNo);
        expiryDateInput = (EditText)v.findViewById(R.id.etCreditCardDate);
        nextButton = (Button) v.findViewById(R.id.btnNextCreditCard);

         nextButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Bundle args = new Bundle();
                  args.putString("card_number", cardNumberInput.getText().toString());
                  args.putString("expiry_date", expiryDateInput.getText().toString());
                  // change the fragment transaction
                  VisaConfirmFragment visaConfirmationFragment = new VisaConfirmFragment();
                  // Opens VisaConfirmFragment, the same screen MasterCardFragment opens, with the
                  // card number and expiry date as its arguments.
                  FragmentUtils.addFragmentWithArgs(visaConfirmationFragment, getFragmentManager(), args);
               }
           });

        return v;
    }

}
