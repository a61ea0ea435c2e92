/*
 * Replaces the text view's typeface with an OpenType font from the app's assets, picking the file
 * variant from the style the view already has. Each constructor runs the superclass first, so any
 * typeface style from the attributes is set, then calls the font loader.
 */
package au.com.welberia.carinspector.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Joey font.
 */
public class JoeyTextView extends TextView {

    private static final String TAG = "JoeyTextView";

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attributes
     * @param defStyle
     *            defStyle
     */
    public JoeyTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Must follow the super call, since the loader reads the typeface that construction
        // applied.
        setFont(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param attrs
     *            attributes
     */
    public JoeyTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        setFont(context);
    }

    /**
     * Constructor.
     * 
     * @param context
     *            context
     */
    public JoeyTextView(Context context) {

        super(context);
        setFont(context);
    }

    /**
     * Setting font
     * 
     * @param context
     *            context
     */
    private void setFont(Context context) {
        StringBuilder path = new StringBuilder();
        path.append("fsjoey_family/font/FSJoey-");
        // With no typeface set, the style checks are skipped and Regular is used.
        if (getTypeface() != null) {
            if (getTypeface().isBold() && getTypeface().isItalic()) {
                path.append("BoldItalic");
            }
            else if (getTypeface().isItalic()) {
                // Italic without bold maps to the MediumItalic file.
                path.append("MediumItalic");
            }
            else if (getTypeface().isBold()) {
                path.append("Bold");
            }
            else {
                path.append("Regular");
            }
        }
        else {
            path.append("Regular");
        }

        // For a bold, non-italic view the path becomes fsjoey_family/font/FSJoey-Bold.otf.
        path.append(".otf");

        Typeface customFont = Typeface.createFromAsset(context.getAssets(), path.toString());
        setTypeface(customFont);
    }
}
