/*
 * Supplies bitmaps for list rows by path. It returns a placeholder at once and loads the real
 * image on a pool of three threads; the result comes back through a Handler, replaces the cache
 * entry and makes the adapter redraw. Entries live in a TreeMap of soft references, so the garbage
 * collector may drop them and a later call reloads them. As the list's scroll listener it keeps a
 * busy flag: while scrolling, uncached images get a partial placeholder, and when scrolling stops
 * the adapter refresh makes rows ask again, which reloads partial entries. getImage must run on a
 * thread with a Looper, usually the UI thread, because it creates the Handler there.
 */
package es.ua.iua.android.view.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import es.ua.iua.android.R;
import es.ua.iua.android.model.ModelFactory;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GestorImagenes implements OnScrollListener {

    private static final int DEFAULT_NO_IMAGEN_RES_ID = R.drawable.icon;

    /**
     * Core and maximum sizes are equal, so at most three loads run at once and the rest wait in
     * the unbounded queue.
     */
    private static final int POOL_SIZE = 3;
    private static final int KEEP_ALIVE_TIME = 10;
    Context context;
    boolean busy;
    boolean loadLocalOnBusy;
    BaseAdapter adapter;
    PausableThreadPoolExecutor executor;
    
    Map<String, SoftReference<ImagenCache>> cacheImagenes;

    /**
     * Shared placeholders, one per state and created lazily, all wrapping the same no-image
     * bitmap; the cache can hold the same instance under many paths.
     */
    ImagenCache imagenCacheCargando;
    ImagenCache imagenCacheParcial;
    ImagenCache imagenCacheFallida;

    int noImagenResId = DEFAULT_NO_IMAGEN_RES_ID;
    Bitmap noImagen;

    /**
     * Forwarded to the model's cargarImagen on every load; -1 until setFixedScale is called.
     */
    int width = -1;
    int height = -1;

	public GestorImagenes(Context context) {
		super();
		cacheImagenes = new TreeMap<String, SoftReference<ImagenCache>>();
		this.context = context;
        executor = new PausableThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        busy = false;
        loadLocalOnBusy = false;
	}
	
    /**
     * Fija la escala de la imagen para reducir los requisitos de memoria
     * @param width Ancho para la imagen
     * @param height Alto para la imagen
     */
    public void setFixedScale(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     * Indica si es preferible cargar una imagen local cuando está cargando
     * @param local true si quiere cargar una imagen local mientras se está cargando la imagen remota, false en otro caso
     */
    public void setLoadLocalOnBusy(boolean local) {
        loadLocalOnBusy = local;
    }

    /**
     * Fija el recurso de imagen defecto cuando no se encuentra ninguna imagen. El valor por defecto es el icono de la aplicación
     * @param resId Identificador del recurso de imagen
     */
    public void setNoImagenResId(int resId) {
        // Takes effect only if set before the default bitmap is first decoded, since getNoImagen
        // keeps its first result.
        noImagenResId = resId;
    }

    /**
     * Si la imagen puede variar asincrónicamente debe indicarse el Adapter para que pueda hacerse refrescos de la vista.
     * @param adapter BaseAdapter administrador de la vista interna a refrescar
     */
    public void setOwnerAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void pause() {
        executor.pause();
    }

    public void resume() {
        executor.resume();
    }

    /**
     * Afterwards getImage stops queueing loads and the handler stops notifying the adapter, though
     * a result that still arrives is put in the cache.
     */
    public void stop() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
    }

	private ImagenCache getImagenCacheCargando() {
		if (imagenCacheCargando == null) {
			imagenCacheCargando = new ImagenCache(getNoImagen(), EstadoCarga.CARGANDO);
		}
		return imagenCacheCargando;
	}

	private ImagenCache getImagenCacheParcial() {
		if (imagenCacheParcial == null) {
			imagenCacheParcial = new ImagenCache(getNoImagen(), EstadoCarga.PARCIAL);
		}
		return imagenCacheParcial;
	}

	private ImagenCache getImagenCacheFallida() {
		if (imagenCacheFallida == null) {
			imagenCacheFallida = new ImagenCache(getNoImagen(), EstadoCarga.FALLO);
		}
		return imagenCacheFallida;
	}


    protected Bitmap getImagen(String path, boolean busy) {
    	Bitmap img = ModelFactory.getInstance().getPublicModel().cargarImagen(path, busy, width, height, context);
    	return img;
    }

	protected Bitmap getNoImagen() {
        if (noImagen == null)
        {
            noImagen = BitmapFactory.decodeResource(context.getResources(), noImagenResId);
        }
		return noImagen;
	}


	/**
	 * A null path returns the default bitmap without touching the map, where a TreeMap with
	 * natural ordering would throw on a null key.
	 */
	public Bitmap getImage(final String path) {
        Bitmap imagen;

        if (path != null)
        {
			ImagenCache imgCache = null;
			if (cacheImagenes.get(path) != null) 
			{
				// get() returns null once the soft reference has been cleared, which is treated
				// like a missing entry.
				imgCache = cacheImagenes.get(path).get();
			}
	        // While scrolling with loadLocalOnBusy off, nothing is queued or cached and the
	        // partial placeholder is returned, so the row asks again later.
	        if ((imgCache == null) && (busy) && (!loadLocalOnBusy)) {
	            // Se está cargando una imagen
	            imgCache = getImagenCacheParcial();
	        } else if ((imgCache == null) || ((imgCache.getEstado() == EstadoCarga.PARCIAL) && (!busy))) {
	            // Cargar la imagen
	        	imgCache = getImagenCacheCargando();
				// Stored before queueing, so repeated calls for the same path get the loading
				// placeholder instead of queueing again; a PARCIAL entry reloads only when not
				// busy, and a FALLO entry is not retried while cached.
				cacheImagenes.put(path, new SoftReference<ImagenCache>(imgCache));
	            if (executor != null) {
	                // The Handler is bound to the calling thread's Looper, so handleMessage runs
	                // on that thread and can update the map and the adapter without extra locking.
	                executor.execute(new ImageLoader(new Handler() {
	                    @Override
	                    public void handleMessage(Message msg) {
	                        if ((msg.obj != null) && (msg.obj instanceof ImagenCache)) {
	                            ImagenCache img = (ImagenCache) msg.obj;
	        					cacheImagenes.put(path, new SoftReference<ImagenCache>(img));
	                            if ((adapter != null) && (executor != null)) {
	                                adapter.notifyDataSetChanged();
	                            }
	                        }
	                    }
	                }, path, busy));
	            }
	        }        	
            imagen = imgCache.getImagen();
        }
        else
        {
        	imagen = getNoImagen();
        }

        return imagen;
	}

	class ImageLoader implements Runnable {

        Handler mHandler;
        String mPath;
        boolean mBusy;

        public ImageLoader(Handler handler, String path, boolean busy) {
            mHandler = handler;
            mPath = path;
            mBusy = busy;
        }

        @Override
        public void run() {
        	// Runs on a pool thread. A null image becomes PARCIAL when the load was made while
        	// scrolling, so it is retried once scrolling stops, and FALLO otherwise.
        	if (mPath != null)
        	{
	            Bitmap img = getImagen(mPath, mBusy);
	            Message msg;
	            if (img != null) {
	                msg = mHandler.obtainMessage(1, new ImagenCache(img, EstadoCarga.COMPLETA));
	            } else {
	                if (mBusy) {
	                    msg = mHandler.obtainMessage(1, getImagenCacheParcial());
	                } else {
	                    msg = mHandler.obtainMessage(1, getImagenCacheFallida());
	                }
	            }
	            mHandler.sendMessage(msg);
        	}
        }

    }

	enum EstadoCarga {
		CARGANDO,
		PARCIAL,
		COMPLETA,
		FALLO
	}

	class ImagenCache {
		Bitmap imagen;
		EstadoCarga estado;

		public ImagenCache(Bitmap imagen, EstadoCarga estado) {
			super();
			this.imagen = imagen;
			this.estado = estado;
		}

		public Bitmap getImagen() {
			return imagen;
		}

		public void setImagen(Bitmap imagen) {
			this.imagen = imagen;
		}

		public EstadoCarga getEstado() {
			return estado;
		}

		public void setEstado(EstadoCarga estado) {
			this.estado = estado;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Going idle clears busy and refreshes the adapter so visible rows call getImage again;
        // touch scrolling and flinging both set busy.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            busy = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            busy = true;
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            busy = true;
            break;
        }
		
	}

}
