/*
 * Shows a quote screen with a brand logo, a disclaimer that names the brand, and a call button
 * which records two tracking entries and then opens the phone dialler with a fixed number.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;

public class QuoteFragment extends Fragment {

    public static QuoteFragment newInstance() {
        return new QuoteFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quote, null);
        v.findViewById(R.id.call_button).setOnClickListener(mCallClickListener);

        ImageView icon = (ImageView)v.findViewById(R.id.logo);
        // Logo and brand name both come from Constants resolved against the current activity, so
        // each brand shows its own artwork and text.
        icon.setImageResource(Constants.resolveLogoResourceId(getActivity()));

        TextView quoteDisclaimer = (TextView) v.findViewById(R.id.quote_disclaimer);
        // The same brand name fills both placeholders of the disclaimer format string.
        quoteDisclaimer.setText(String.format(getString(R.string.quote_disclaimer_unformatted),
                getString(Constants.resolveBrandName(getActivity())),
                getString(Constants.resolveBrandName(getActivity()))));

        return v;
    }

    View.OnClickListener mCallClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            
                case R.id.call_button:
                    
                    // Tracking is sent before the dialler opens, so the tap is recorded even if
                    // the user never places the call.
                    CarInspector.getTracker().trackPage("/quote/call");
                    CarInspector.getTracker().trackExtraData(
                                                             String.format("a=%s", "Click to call"));
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with a tel: URI opens the dialler with the number filled in but
                    // does not place the call itself.
                    callIntent.setData(Uri.parse("tel:" + Constants.PHONE_NUMBER));
                    startActivity(callIntent);
                    break;
                default:
                    break;
            }
        }
    };

}
