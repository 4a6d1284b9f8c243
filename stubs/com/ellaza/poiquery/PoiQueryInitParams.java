// Stand-in for the POI search engine's init parameters: the app sets none.
package com.ellaza.poiquery;

public class PoiQueryInitParams {
}
