/*
 * Contact screen whose rows open the website, dial the main or international number, or start a
 * text message. On devices whose manufacturer is Amazon, the call, text and international rows get
 * no listeners and are greyed out and made unclickable. The website row works on every device.
 * Page views are tracked between onResume and onPause.
 */
package com.ralnetra.android.info.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;

public class ContactUsActivity extends DrawerActivity
{
    /**
     * These rows are kept as fields but used only inside onCreate's two branches.
     */
    private View callNFCULayout;
    private View textNFCULayout;
    private View internationalSupportLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_us);

        getSupportActionBar().setTitle(R.string.contact_us);

        callNFCULayout = (View) findViewById(R.id.call_nfcu_layout);

        textNFCULayout = (View) findViewById(R.id.text_nfcu_layout);

        internationalSupportLayout = findViewById(R.id.international_support_layout);

        View nfcuWebsiteLayout = findViewById(R.id.nfcu_website_layout);
        nfcuWebsiteLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the site in whatever app handles ACTION_VIEW for the link.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.creditunion.example"));
                startActivity(myIntent);
            }
        });

        // The comparison ignores case, so any capitalization of the manufacturer name disables the
        // phone and text rows.
        if (!Build.MANUFACTURER.equalsIgnoreCase("amazon"))
        {
            callNFCULayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dials only if the device reports telephony support; otherwise the tap does
                    // nothing.
                    if (AndroidUtils.isTelephonySupported(getApplicationContext()))
                    {
                        // ACTION_DIAL fills the dialer with the number from call_nfcu_tel without
                        // placing the call, so the CALL_PHONE permission is not needed.
                        Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.call_nfcu_tel)));
                        startActivity(myIntent);
                    }
                }
            });

            textNFCULayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type targets messaging apps, and the "address" extra pre-fills the
                    // recipient with a fixed short address.
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.putExtra("address", "55501");
                    // The chooser, titled "Send Message: ", asks the user to pick a messaging app
                    // each time.
                    startActivity(Intent.createChooser(intent, "Send Message: "));
                }
            });

            internationalSupportLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (AndroidUtils.isTelephonySupported(getApplicationContext()))
                    {
                        Intent myIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getResources().getString(R.string.call_nfcu_international_tel)));
                        startActivity(myIntent);
                    }
                }
            });
        }
        else
        {
            // With clicks disabled and no listener set, the row is inert; the grey text marks it
            // as unavailable.
            callNFCULayout.setClickable(false);
            TextView callNFCUTextView = (TextView) findViewById(R.id.call_nfcu_text);
            callNFCUTextView.setTextColor(getResources().getColor(R.color.nfcu_light_grey));

            textNFCULayout.setClickable(false);
            TextView textNFCUTextView = (TextView) findViewById(R.id.text_nfcu_text);
            textNFCUTextView.setTextColor(getResources().getColor(R.color.nfcu_light_grey));

            internationalSupportLayout.setClickable(false);
            TextView internationalCallText = (TextView) findViewById(R.id.international_support_text);
            internationalCallText.setTextColor(getResources().getColor(R.color.nfcu_light_grey));
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.startActivity(this);
        AnalyticsTracker.trackPageView(this, "m:and:info:contactus");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with AnalyticsTracker.startActivity in onResume.
        AnalyticsTracker.stopActivity();
    }
}
