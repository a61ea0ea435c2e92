/*
 * Shows one glossary page from the app's assets in a WebView; the "path" argument names the file,
 * read once the view exists and loaded by loadUrl.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.com.welberia.carinspector.R;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Displays glossary item
 */
public class GlossaryItemFragment extends SherlockFragment {

    static final String HTML_PATH = "file:///android_asset/glossary/";
    private String mFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments mFileName keeps its earlier value, which the retained instance carries
        // across recreation.
        if (this.getArguments() != null) {
            mFileName = this.getArguments().getString("path");
        }
        // Loading waits for onViewCreated because loadUrl looks the WebView up through getView.
        loadUrl(mFileName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glossary, container, false);
    }

    /**
     * @param fileName Filename of a kb article
     */
    private void loadUrl(String fileName) {
        View v = getView().findViewById(R.id.glossary_item);
        ((WebView) v).loadUrl(HTML_PATH + fileName);
    }
}
