package au.com.welberia.carinspector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The text field of the search page, which suggests cars as the user types.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Constructor.
     * 
     * @param context
     *            context
     */
    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attribute set
     */
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
