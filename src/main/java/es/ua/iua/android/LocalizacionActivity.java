/*
 * Shows buildings on a Google map as tappable markers, filtered and styled by the settings held in
 * the config model. The building list is loaded once in onCreate, while each onResume rebuilds the
 * map from scratch: map type, zoom, building overlay, a fresh my-location overlay and the starting
 * centre. onPause writes the current map centre back into the config, so the ULTIMA centring
 * option can return to it, and switches off the location updates that the last onResume started.
 */
package es.ua.iua.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import es.ua.iua.android.model.ConfigModel;
import es.ua.iua.android.model.ModelFactory;
import es.ua.iua.android.model.domain.EdificioDomain;
import es.ua.iua.android.view.BalloonItemizedOverlay;

import java.util.ArrayList;
import java.util.List;

public class LocalizacionActivity extends MainMenuMapActivity {
	
    /**
     * Item overlay backed by a plain list; the map reads items only through size and createItem,
     * so items must be added through addOverlay.
     */
    class EdificiosItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

    	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    	public EdificiosItemizedOverlay(Drawable defaultMarker, MapView mapView) {
              // The marker goes through boundCenter so its drawable is centred on each item's
              // point.
              super(boundCenter(defaultMarker), mapView);
        }

        @Override 
        protected OverlayItem createItem(int i) {
              return mOverlays.get(i);
        }

        @Override
        public int size() {
              return mOverlays.size();
        }
        
        public void addOverlay(OverlayItem overlay) {
              mOverlays.add(overlay);
              // populate makes the overlay re-read size and createItem, and new items are not
              // drawn without it; it runs once per added item, so n buildings repopulate n times.
              this.populate();
        }

	}
    
    /**
     * Loaded once per activity instance; config changes only alter which of these buildings are
     * shown.
     */
    private List<EdificioDomain> edificios;
    /**
     * Recreated on every onResume and used by onPause, which therefore relies on onResume having
     * run first.
     */
    private MyLocationOverlay location;

    /** Called when the activity is first created. */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localizacion);
        
        this.edificios = ModelFactory.getInstance().getPublicModel().getEdificios(this);
    }
    
    @Override protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override protected void onResume() {
    	super.onResume();
    	actualizaConfiguracion();
    }
    
    @Override protected void onPause() {
    	super.onPause();
    	ConfigModel config = ModelFactory.getInstance().getConfigModel(this);
    	MapView mapView = (MapView)findViewById(R.id.localizacion_mvMapa);
    	GeoPoint center = mapView.getMapCenter();
    	// The centre is stored in microdegrees, the integer form GeoPoint uses, so the ULTIMA
    	// branch can rebuild the point directly.
    	config.setLocalizacionUltimaLatitud1E6(center.getLatitudeE6());
    	config.setLocalizacionUltimaLongitud1E6(center.getLongitudeE6());
    	location.disableMyLocation();
    }
    
    /**
     * A building is shown only if its sede is enabled and at least one of its usos is; a building
     * with no usos is never shown.
     */
    private boolean isEdificioEnabled(EdificioDomain edificio, ConfigModel config) {
    	boolean result = false;
    	if (config.isLocalizacionSedeEnabled(edificio.getSede())) {
        	for (String uso : edificio.getUsos()) {
        		if (config.isLocalizacionUsoEnabled(uso)) {
        			result = true;
        			break;
        		}
        	}
    	}
    	return result;
    }
    
    /**
     * Rebuilds the whole map from the current config; it runs on every onResume, so config changes
     * take effect when the screen comes back.
     */
    private void actualizaConfiguracion() {
    	MapView mapView = (MapView)findViewById(R.id.localizacion_mvMapa);
    	mapView.setBuiltInZoomControls(true);
    	ConfigModel config = ModelFactory.getInstance().getConfigModel(this);
    	
    	// Any other format value leaves the map's current mode unchanged.
    	switch (config.getLocalizacionFormato()) {
	    	case PLANO:
	    		mapView.setSatellite(false);
	    		break;
	    	case SATELITE:
	    		mapView.setSatellite(true);
	    		break;
    	}
    	
    	final MapController mc = mapView.getController();
    	mc.setZoom(17);
    	
        EdificiosItemizedOverlay itemizedOverlay = new EdificiosItemizedOverlay(getResources().getDrawable(R.drawable.marker), mapView);

    	// Clearing first drops the building and my-location overlays left from the previous
    	// resume, so they do not pile up.
    	mapView.getOverlays().clear();

        for (EdificioDomain edificio : this.edificios) {
        	if (isEdificioEnabled(edificio, config)) {
        		// Degrees become integer microdegrees and the cast truncates toward zero, e.g. a
        		// longitude of -0.5129065 gives -512906.5 and then -512906.
        		GeoPoint point = new GeoPoint((int)(edificio.getLatitud() * 1E6), (int)(edificio.getLongitud() * 1E6));
           	 	OverlayItem overlay = new OverlayItem(point, edificio.getNombre(), edificio.getListaUsos());
           	 	itemizedOverlay.addOverlay(overlay);
        	}
       	}
        
        // The building overlay is attached only when at least one building passed the filter.
        if (itemizedOverlay.size() > 0) {
        	mapView.getOverlays().add(itemizedOverlay);
        }
         
        mapView.invalidate();

        location = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(this.location);
        location.enableMyLocation();
        
		switch (config.getLocalizacionCentrar()) {
	    	case CAMPUS:
	    		GeoPoint p = new GeoPoint(38385253, -512906);
	    		mc.animateTo(p);
	    		break;
	    	case ULTIMA:
	    		p = new GeoPoint(config.getLocalizacionUltimaLatitud1E6(), config.getLocalizacionUltimaLongitud1E6());
	    		mc.animateTo(p);
	    		break;
	    	case USUARIO:
	    		// The map moves to the user only when the first fix arrives, and later fixes do
	    		// not re-centre it; mc is final so the runnable can capture it.
	    		this.location.runOnFirstFix(new Runnable() {
	    		      public void run() {
	    		        mc.animateTo(location.getMyLocation());
	    		      }
	    		    });
	    		break;
		}
    }

}
