/*
 * Shows the card number passed to it by the card input fragments and a Pay button. It relies on
 * arguments set through FragmentUtils.addFragmentWithArgs and reads only the "card_number" entry,
 * not the "expiry_date" entry that the input fragments also send.
 */
package com.rennovia.paymentsdk.cards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennovia.paymentsdk.PaymentActivity;
import com.rennovia.paymentsdk.R;

/**
 * Visa card payment confirmation fragment.
 */
public class VisaConfirmFragment extends Fragment {

    public VisaConfirmFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_visa_confirm, container, false);
        PaymentActivity.setTitleCenter("Confirmation");

        TextView txtCardNumber = (TextView)v.findViewById(R.id.txtVisaCardNumber);
        TextView txtCardHolder = (TextView)v.findViewById(R.id.txtVisaCardHolder);
        // getArguments() is null if the fragment was added without arguments, so this line then
        // throws NullPointerException.
        txtCardNumber.setText(getArguments().getString("card_number"));

        Button btnPay = (Button) v.findViewById(R.id.btnVisaPayNow); // pay button
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        return v;
    }

}
