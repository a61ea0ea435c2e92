package au.com.welberia.carinspector;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Utility methods class to help with resolving theme dependant resources and
 * having sensible defaults.
 *
 */
public class Constants {

    /**
     * These are the values stored under PREF_THEME_SELECTED. The resolvers below compare them
     * exactly and case-sensitively.
     */
    public static final String NSW = "NSW";
    public static final String QLD = "QLD";
    public static final String ACT = "ACT";
    public static final String TAS = "TAS";
    public static final String WA = "WA";
    public static final String SA = "SA";

    public static final String PHONE_NUMBER = "1300555000";

    /**
     * The key of the preference that indicates the tracking state selected by the user.
     */
    public static final String PREF_THEME_SELECTED = "theme_selected";

    /**
     * The key of the preference that indicates whether the glossary popup has
     * been shown.
     */
    public static final String GLOSSARY_POPUP_SHOWN = "glossary_popup";

    public static final double FUEL_DOLLARSPERLITRE_PETROL = 1.45;
    public static final double FUEL_DOLLARSPERLITRE_DIESEL = 1.49;
    public static final double FUEL_DOLLARSPERLITRE_LPG = 0.69;
    public static final double FUEL_KMPERYEAR = 15000;

    /**
     * These are raw markers from the stored data that CIBaseAdapter.getValue swaps for readable
     * text. They must match the stored values exactly.
     */
    public static final String ABBR_NOT_TESTED = "NT";
    public static final String ABBR_NOT_AVAILABLE = "N/A";
    public static final String ABBR_DASH = "-";

    public static final String NUMBER_MIN = "numberMin";
    public static final String NUMBER_MAX = "numberMax";

    /**
     * Determines the logo image to be displayed based on the chosen equivalent in the theme.
     */
    public static int resolveLogoResourceId(Context context) {
        // Falls back to NSW when the preference has never been set.
        String productBrand = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_THEME_SELECTED, NSW);

        // Only a stored value outside the six codes keeps logo_nsw. NSW, QLD, TAS and ACT all
        // switch to ic_nrma_large.
        int resLogo = R.drawable.logo_nsw;
        if (productBrand.equals(NSW) || 
                productBrand.equals(QLD) || 
                productBrand.equals(TAS) || 
                productBrand.equals(ACT)) {
            
            resLogo = R.drawable.ic_nrma_large;
            
        } else if (productBrand.equals(WA)) {
            
            resLogo = R.drawable.logo_wa;
            
        } else if (productBrand.equals(SA)) {
            
            resLogo = R.drawable.logo_sa;
            
        } 
        return resLogo;
    }

    /**
     * Determines the action bar icon to be displayed based on the chosen brand.
     */
    public static int resolveActionBarIconResourceId(Context context) {
        String productBrand = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_THEME_SELECTED, NSW);

        // Unlike the logo, NSW, QLD, TAS and ACT keep logo_nsw here, and so does any unrecognised
        // value.
        int resIcon = R.drawable.logo_nsw;
        if (productBrand.equals(NSW) || 
                productBrand.equals(QLD) || 
                productBrand.equals(TAS) || 
                productBrand.equals(ACT)) {
        	
            //use default value
            
        } else if (productBrand.equals(WA)) {
        	resIcon = R.drawable.logo_wa;
        } else if (productBrand.equals(SA)) {
        	resIcon = R.drawable.logo_sa;
        }
        
        return resIcon;
    }
    
    /** 
     * Determines the product brand name to be displayed based on the chosen brand.
     */
	public static int resolveBrandName(Context context) {
        String productBrand = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_THEME_SELECTED, NSW);

        // An unset preference resolves to NSW, so brand_nrma is reached only for a stored value
        // outside the six codes.
        int resBrandName = R.string.brand_nsw;
        if (productBrand.equals(NSW)) {
            resBrandName = R.string.brand_nsw;
        } else if (productBrand.equals(QLD)) {
        	resBrandName = R.string.brand_qld;
        } else if (productBrand.equals(TAS)) {
        	resBrandName = R.string.brand_tas;
        } else if (productBrand.equals(ACT)) {
        	resBrandName = R.string.brand_act;
        } else if (productBrand.equals(WA)) {
        	resBrandName = R.string.brand_wa;
        } else if (productBrand.equals(SA)) {
        	resBrandName = R.string.brand_sa; 
        } else {
        	resBrandName = R.string.brand_nrma;
        }
        return resBrandName;
    }

    /**
     * Determines the state name to be displayed based on the chosen tracking state.
     */
    public static String resolveTrackingStateName(Context context) {
        String productBrand = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_THEME_SELECTED, NSW);

        // Unrecognised values fall back to the NSW tracking name. This returns the resolved text,
        // not a resource id.
        int resTracking = R.string.nsw_tracking;
        if (productBrand.equals(NSW)) {
            resTracking = R.string.nsw_tracking;
        } else if (productBrand.equals(QLD)) {
        	resTracking = R.string.qld_tracking;
        } else if (productBrand.equals(TAS)) {
        	resTracking = R.string.tas_tracking;
        } else if (productBrand.equals(ACT)) {
            resTracking = R.string.act_tracking;
        } else if (productBrand.equals(WA)) {
            resTracking = R.string.wa_tracking;
        } else if (productBrand.equals(SA)) {
            resTracking = R.string.sa_tracking; 
        }
        
        return context.getString(resTracking);
    }
}
