/*
 * Static helpers that report network and locale facts as plain strings: the connection class, the
 * carrier name, three-letter language and country codes, and the first IP address a URL's host
 * resolves to. getNetworkType reads UnityPlayerActivity.instance, which must be set, and
 * getCountry ignores its Context. resolveHost does a blocking lookup and reports every failure as
 * null.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.Locale;

public class NetworkUtils {

    static String logTag = "Romance";

    public static String getNetworkType()
    {
        // This value is returned when there is no active network, or when the network is not both
        // available and connected.
        String strNetworkType = "NO NETWORK";

        ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayerActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // 网络连接状态
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
        {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                strNetworkType = "WIFI";
            }
            else
            {
                // The subtype name is kept as the answer unless the switch maps the numeric
                // subtype.
                String networkOperator = networkInfo.getSubtypeName();
                int networkType = networkInfo.getSubtype();

                // Listed codes get their generation plus the raw code, so UMTS, code 3, gives
                // "3G(3)". LTE gives just "4G".
                switch (networkType)
                {
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkOperator = "2G(" + networkType + ")";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkOperator = "3G(" + networkType + ")";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        networkOperator = "4G";
                        break;
                    default:
                            // Unlisted codes fall back on the name. TD-SCDMA, WCDMA and CDMA2000
                            // become, for example, "3G(WCDMA)", and any other name is returned as
                            // reported.
                            if (networkOperator.equalsIgnoreCase("TD-SCDMA")
                                    || networkOperator.equalsIgnoreCase("WCDMA")
                                    || networkOperator.equalsIgnoreCase("CDMA2000"))
                            {
                                networkOperator = "3G(" + networkOperator + ")";
                            }
                        break;
                }
                strNetworkType = networkOperator;
            }
        }
        return strNetworkType;
    }

    public static String getCarrierName(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Name of the registered network operator as TelephonyManager reports it.
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getLanguage()
    {
        // ISO 639-2 code of the default locale, for example "eng".
        return Locale.getDefault().getISO3Language();
    }

    public static String getCountry(Context context)
    {
        // The Context is unused, and the ISO 3166 alpha-3 code comes from the default locale, for
        // example "USA".
        return Locale.getDefault().getISO3Country();
    }

    public static String resolveHost(String urlStr)
    {
        // Null or empty input returns null before any lookup.
        if (urlStr == null || urlStr.equals(""))
        {
            return null;
        }

        Log.d(logTag, "准备解析url地址=" + urlStr);

        String domainStr = null;

        if (urlStr.startsWith("https://"))
        {
            domainStr = urlStr.substring(8);

            int idx = domainStr.indexOf("/");
            if (idx != -1)
            {
                domainStr = domainStr.substring(0, idx);
            }
        }
        else if (urlStr.startsWith("http://"))
        {
            domainStr = urlStr.substring(7);

            int idx = domainStr.indexOf("/");
            if (idx != -1)
            {
                domainStr = domainStr.substring(0, idx);
            }
        }

        Log.d(logTag, "准备解析域名=" + domainStr);

        try
        {
            // Blocking DNS lookup. Any exception, such as an unknown host, is printed and the
            // method returns null.
            InetAddress[] addrs = InetAddress.getAllByName(domainStr);
            if (addrs != null && addrs.length > 0)
            {
                // Only the first resolved address is returned, as its numeric text.
                String ipstr = addrs[0].getHostAddress();
                Log.d(logTag, "解析出的IP=" + ipstr);
                return ipstr;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
