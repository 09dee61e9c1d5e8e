// Stand-in for Google's in-app billing helper: billing is not rebuilt here, and the app calls none of its members.
package com.belmelio.epistats.util;

public class IabHelper {
}
