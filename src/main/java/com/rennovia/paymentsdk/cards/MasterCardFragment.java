/*
 * Collects a card number and expiry date for the master card path and passes them to the
 * confirmation screen. onCreateView inflates the layout, sets the action bar title and binds the
 * two inputs and the Next button. The button's listener bundles both values and opens
 * VisaConfirmFragment, the same confirmation screen VisaCardFragment opens.
 */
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
 * Master card payment Fragment
 */

public class MasterCardFragment extends Fragment {

    Button nextButton; //next button
    /**
     * Bound in onCreateView and read only inside the Next click listener.
     */
    EditText cardNumberInput, expiryDateInput; //master card input fields

    public MasterCardFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_master_card, container, false);
        PaymentActivity.setTitleCenter("Master Card");

        cardNumberInput = (EditText)v.findViewById(R.id.etMasterCardNo);
        expiryDateInput = (EditText)v.findViewById(R.id.etMasterExpiryDate);
        nextButton = (Button) v.findViewById(R.id.btnNextMasterCard);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when Next is tapped, so the values passed on are whatever the
                // fields hold at that moment. The "card_number" key must match the one
                // VisaConfirmFragment reads.
                Bundle args = new Bundle();
                args.putString("card_number", cardNumberInput.getText().toString());
                args.putString("expiry_date", expiryDateInput.getText().toString());
                // change the fragment transaction
                VisaConfirmFragment visaConfirmationFragment = new VisaConfirmFragment();
                FragmentUtils.addFragmentWithArgs(visaConfirmationFragment, getFragmentManager(), args);
            }
        });

        return v;
    }

}
