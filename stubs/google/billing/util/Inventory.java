// Stand-in for the Google Play billing helper's inventory: the purchases owned and not yet consumed.
package google.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	Map< String, Purchase > mPurchases = new HashMap<>();

	public boolean hasPurchase( String strSku ) { return mPurchases.containsKey( strSku ); }
	public Purchase getPurchase( String strSku ) { return mPurchases.get( strSku ); }
}
