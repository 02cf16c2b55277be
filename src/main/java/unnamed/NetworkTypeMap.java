package unnamed;

import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * Maps phone type constants to device type names.
 */
final class NetworkTypeMap extends HashMap
{

    NetworkTypeMap()
    {
		// Keys are phone type values; SIP is mapped only from API 11 and shares the name of NONE.
		put(Integer.valueOf(TelephonyManager.PHONE_TYPE_CDMA), "ANDROIDCDMA_PHONE");
		put(Integer.valueOf(TelephonyManager.PHONE_TYPE_GSM), "ANDROIDGSM_PHONE");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			put(Integer.valueOf(TelephonyManager.PHONE_TYPE_SIP), "ANDROIDGSM_UNDEFINED"); 
		put(Integer.valueOf(TelephonyManager.PHONE_TYPE_NONE), "ANDROIDGSM_UNDEFINED"); 
    }
}
