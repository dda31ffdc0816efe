/*
 * Shows a fixed "about" page: it sets the layout, puts a smaller title on the action bar and
 * writes a hard-coded description into a single text view, with no other state or interaction.
 */
package com.apps.itl.smartsalvage;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Html.fromHtml turns the small tag into a reduced-size text span, so the action bar title
        // renders smaller than the default.
        actionBar.setTitle(Html.fromHtml("<small>About SSC</small>"));
        TextView tvAboutUs = (TextView)findViewById(R.id.tv_about_us);
        String aboutus = "Sample Soft Corp (SSC) is a private limited IT company inspired with innovations.We strive for providing excellence in quality & services to our customers with the competitive edge technology, assisting them to take full technology advantage to compete, grow & succeed. Our core values influence the decision making of our company & thus we believe in being customer centric, as we understand that the customer success is our Success. Our strength that distinguishes us in the marketplace is our:\n\n\u25ba Industry expertise.\n\u25ba Proven and experienced management team.\n\u25ba Broad and evolving service offerings.\n\u25ba Expertise in business transformation.\n\u25ba Commitment to the long-term development of our employees.\n\u25ba Commitment to maximize the value to our stakeholders.";
        tvAboutUs.setText(aboutus);
    }
}
