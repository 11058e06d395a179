package com.zennetor.animalwallpapers;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the purchase screen: billing is not rebuilt in this app (see BillingHelper),
 * so it only says that premium can't be bought here.
 */
public class PremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.premium_unavailable);
        setContentView(message);
    }
}
