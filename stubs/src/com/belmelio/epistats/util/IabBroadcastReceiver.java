// Stand-in for Google's in-app billing broadcast receiver: billing is not rebuilt here, and the app calls none of its members.
package com.belmelio.epistats.util;

public class IabBroadcastReceiver {
}
