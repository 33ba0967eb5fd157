package managedrequests;

import requests.AdRequest;

/**
 * A request that the load steps take wherever an AdRequest goes.
 */
public class AdRequestSupplier extends AdRequest
{
}
