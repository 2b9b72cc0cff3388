/*
 * Loads images from URLs into ImageViews through a disk cache, and sends form-encoded POST
 * requests. startDownload records an ImageDownloadTask in the shared pending list and runs it. The
 * task reads the cached timestamp and downloads when nothing is cached or the in-memory dateCache
 * window for that URL has passed. It then stores the original plus thumb and normal copies and
 * reloads the requested size from disk for the view. The static disk cache is opened once when the
 * class loads and is shared by every cache method. postRequest moves control entries from its
 * parameters into the ServerResponse and sends the rest as the body.
 */
package es.midetec.eventccn.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.device.AgendaStorage;
import app.device.ImageUtils;
import app.service.ServiceManager;

import app.net.ServerResponse;
import com.jakewharton.disklrucache.DiskLruCache;
import androidx.collection.ArrayMap;
import app.session.AdapterListener;

import es.midetec.eventccn.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class HttpRequest {

	/**
	 * Each URL maps to three disk entries, its key plus "_thumb", "_normal" or "_original". Each
	 * entry holds two values: index 0 is the timestamp in milliseconds as text, and index 1 is the
	 * encoded bitmap.
	 */
	public static class ImageCache {

		public static String sanitizeKey(String key) {
			// The cache takes keys of up to 64 lowercase letters, digits, '_' and '-', size suffix
			// included, so the key is the URL's SHA-1 in hex: 40 characters, distinct for distinct
			// URLs.
			try {
				// BigInteger(1, ...) reads the digest as a positive number, so no minus sign
				// appears. "%040x" zero-pads, so a digest starting with zero bytes still gives
				// exactly 40 hex characters.
				return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))));
			} catch (NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

	    /**
	     * Only THUMB and NORMAL have their own case, so ORIGINAL falls to the default. A null
	     * argument makes the switch throw NullPointerException.
	     */
	    public static String suffixFor(CacheSizes cacheSize) {
	        switch (cacheSize) {
                case THUMB:
				    return "_thumb";
				case NORMAL:
				    return "_normal";
                default:
                    return "_original";
            }
        }
	    
	    /**
	     * Returns null when the entry is missing or reading fails, or when the stored stamp is
	     * later than lastModified. A null or zero lastModified accepts any stored copy. For
	     * example, with a stored stamp of 1000, a lastModified of 2000 decodes the image, while a
	     * lastModified of 500 gives null.
	     */
	    public static Bitmap loadFromCache(String url, Date lastModified, CacheSizes cacheSize) {
	        String key = sanitizeKey(url);	        
	        DiskLruCache.Snapshot snapshot = null;
	        Bitmap bitmap = null;
	        
	        try {
	            snapshot = getDiskCache().get(key + suffixFor(cacheSize));
				
	            if (snapshot != null) {
	                Date cachedLastModified = new Date(
	                        Long.valueOf(snapshot.getString(0)));
	                if (lastModified == null || lastModified.getTime() == 0) {
	                    bitmap = ImageUtils.decodeBitmap(snapshot.getString(1));
	                } else if (!cachedLastModified.after(lastModified)) {
	                    bitmap = ImageUtils.decodeBitmap(snapshot.getString(1));
	                }
                }			
            } catch (IOException e) {
            	e.printStackTrace();
            } finally {
            	// Closing in finally releases the snapshot's streams on both the decode path and
            	// the IOException path.
            	if (snapshot != null) {
            		snapshot.close();
            	}
            }

	        return bitmap;
	    }

	    /**
	     * Reads only the thumb entry's stamp. The result Date(0) means nothing is cached, and
	     * ImageDownloadTask treats a zero time as not cached.
	     */
	    public static Date getCachedDate(String url) {
	        Date cachedDate = new Date(0);
	        String key = sanitizeKey(url);
	        DiskLruCache.Snapshot snapshot = null;
	        
	        try {
				snapshot = getDiskCache().get(key + suffixFor(CacheSizes.THUMB));
				if (snapshot != null) {
					cachedDate = new Date(Long.valueOf(snapshot.getString(0)));
				}
			} catch (IOException e) {				
				e.printStackTrace();
			} finally {
            	if (snapshot != null) {
            		snapshot.close();
            	}
            }
	        
	        return cachedDate;
	    }

	    /**
	     * Writes three entries with the same stamp, in this order: original, 70x70 thumb, 300x300
	     * normal. A failure partway leaves the earlier entries committed and returns false.
	     * lastModified must not be null. The caller's bitmap is not recycled here; only the scaled
	     * copies are.
	     */
	    public static boolean saveToCache(String url, Date lastModified,
                Bitmap bitmap) {
	        String key = sanitizeKey(url);
	        DiskLruCache.Editor editor = null;
	        
	        boolean success = true;
            try {
		        editor = getDiskCache().edit(key + suffixFor(CacheSizes.ORIGINAL));
		        // The stamp is stored as decimal milliseconds because loadFromCache and
		        // getCachedDate parse it back with Long.valueOf.
		        editor.set(0, String.valueOf(lastModified.getTime()));
		        editor.set(1, ImageUtils.encodeBitmap(bitmap));
		        editor.commit();	       
		        
		        Bitmap thumb = ImageUtils.scaleBitmap(bitmap, 70, 70);
		        editor = getDiskCache().edit(key + suffixFor(CacheSizes.THUMB));
		        editor.set(0, String.valueOf(lastModified.getTime()));
		        editor.set(1, ImageUtils.encodeBitmap(thumb));
		        editor.commit();
		        thumb.recycle();
		        
		        Bitmap normal = ImageUtils.scaleBitmap(bitmap, 300, 300);
		        editor = getDiskCache().edit(key + suffixFor(CacheSizes.NORMAL));
		        editor.set(0, String.valueOf(lastModified.getTime()));
		        editor.set(1, ImageUtils.encodeBitmap(normal));
		        editor.commit();
		        normal.recycle();
			} catch (IOException e) {
				e.printStackTrace();
				success = false;
			} catch (OutOfMemoryError e) {
				success = false;
			} finally {
				if (editor != null) {
					// Runs even after a successful commit, on the last editor used, and only aborts
					// an edit that was not committed.
					editor.abortUnlessCommitted();
				}
			}
	        	        
	        return success;
	    }
	}

	/**
	 * Chooses which stored copy a read returns. saveToCache always writes all three.
	 */
	public static enum CacheSizes {
		
		NORMAL,
		THUMB,
		ORIGINAL
	}
	
	/**
	 * Called from onPostExecute on the UI thread with the same bitmap given to the view, which can
	 * be null.
	 */
	public static interface OnBitmapListener {
		
		void onBitmapReady(Bitmap bitmap);
	}
	
	/**
	 * progressShown is set in onPreExecute and read in onPostExecute, so the loading state is
	 * switched off only by the task that switched it on.
	 */
	public static class ImageDownloadTask extends AsyncTask<Void, Integer, Bitmap> {

		public ImageView imageView;
		public String url;
		public AdapterListener loader;
		public OnBitmapListener listener;
		public CacheSizes sizes;
		public boolean progressShown;
		public UUID taskId;
		public boolean transparentBackground;
		
		public ImageDownloadTask(String url, ImageView imageView, AdapterListener loader, OnBitmapListener listener, CacheSizes sizes, boolean transparentBackground) {
			this.url = url;
			this.imageView = imageView;
			this.loader = loader;
			this.sizes = sizes;
			this.listener = listener;
			// The id appears only in log lines, to tell concurrent tasks apart.
			this.taskId = UUID.randomUUID();
			this.transparentBackground = transparentBackground;
			App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen creada: " + taskId.toString());
		}
		
		@Override
		public Bitmap doInBackground(Void... params) {	
			App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen iniciada: " + taskId.toString());
	        Bitmap bitmap = null;
	        // This Date object is passed to downloadBitmap, which overwrites its time with the
	        // server's time, and the same object then goes to saveToCache.
	        Date lastModified = ImageCache.getCachedDate(url);
	        
	        boolean notInCache = lastModified.getTime() == 0;
	        if (!notInCache) {
		        if (!getDateCache().containsKey(url) || getDateCache().get(url).before(new Date())) {
		        	// Si no existe en caché, intentamos obtener la imagen siempre, si está en caché, como mucho cada 30 minutos
		        	bitmap = downloadBitmap(url, lastModified);
		        	Date inCache = new Date();
	        		// 1000 * 60 * 30 is 1,800,000 ms, so the next attempt for this URL waits until
	        		// now plus 30 minutes. The window is recorded even when the download returned
	        		// null.
	        		inCache.setTime(inCache.getTime() + (1000 * 60 * 30));
		        	getDateCache().put(url, inCache);
		        }
	        } else {
	        	// With nothing cached there is no throttle check, but the window is still recorded
	        	// for later calls.
	        	bitmap = downloadBitmap(url, lastModified);
	        	Date inCache = new Date();
        		inCache.setTime(inCache.getTime() + (1000 * 60 * 30));
	        	getDateCache().put(url, inCache);
	        }
	        
	        try {	        
		        if (notInCache) {
		            App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen no presente en cache: " + taskId.toString());
		        	
		        	if (bitmap == null) {
		        		// Si la llamada ha fallado y no hay nada en caché, mostramos imagen en blanco 
		        		App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen no se pudo descargar: " + taskId.toString());
		        		return getBlankBitmap();
		        	}
		        	
		            // downloadBitmap has already set lastModified to the server time or to now, so
		            // the stored stamp is non-zero and later calls see the image as cached.
		            ImageCache.saveToCache(url, lastModified, bitmap);
		            App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen descargada, procesada y cacheada: " + taskId.toString());
		
		            // Volvemos a cargar de caché porque hay que escalar
		            return ImageCache.loadFromCache(url, null, sizes);
		        } else {
		        	App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen presente en cache: " + taskId.toString());
		        }
		
		    	if (bitmap == null) {
		    		App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen retornando de cache: " + taskId.toString());
		    		// A null bitmap here means the download was throttled, unchanged or failed, so
		    		// the stored copy is returned. Passing null accepts any stamp.
		    		return ImageCache.loadFromCache(url, null, sizes);
		    	} else {
	            	App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen descargada imagen más actual que presente en cache: " + taskId.toString());
		    		ImageCache.saveToCache(url, lastModified, bitmap);
		    		return ImageCache.loadFromCache(url, null, sizes);
		    	}
	        } finally {
	        	// Recycles the full-size download after the return value is computed. The value
	        	// returned always comes from loadFromCache or getBlankBitmap, never from this
	        	// variable.
	        	if (bitmap != null) {
	        		bitmap.recycle();
	        	}
	        }
		}
		
	    /**
	     * Returns null on a non-200 status, when the server time is not later than lastModified,
	     * or on any exception or OutOfMemoryError. Server time is taken from Last-Modified, then
	     * Expires, then Date. For example, a cached stamp of 1000 and a header time of 1000 give
	     * null without reading the body. A header time of 0 stamps the download with the current
	     * time.
	     */
	    public final Bitmap downloadBitmap(String url, Date lastModified) {
	    	Bitmap bitmap = null;
	    	InputStream in = null;
	        HttpURLConnection conn = null;
	        int status;
	        
	        try {
	            URL aURL = new URL(url);
	            conn = (HttpURLConnection) aURL.openConnection();
	                     	            
		        // Both timeouts are 50,000 ms, the value the static initializer logs.
		        conn.setConnectTimeout(50000);
		        conn.setReadTimeout(50000);	            
	            conn.connect();

	            status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					App.getLogger().log(HttpRequest.class, "Error en petición, " + "[Url:" + url + "]" + " [Código:" + status + "]");
					return null;
				}

				long lastModifiedFromHeader = 0;
				if (conn.getLastModified() != 0) {
					lastModifiedFromHeader = conn.getLastModified();
				} else if (conn.getExpiration() != 0) {
					lastModifiedFromHeader = conn.getExpiration();
				} else if (conn.getDate() != 0) {
					lastModifiedFromHeader = conn.getDate();
				}
				
				if (lastModified.getTime() == 0 || lastModifiedFromHeader == 0 || new Date(lastModifiedFromHeader).after(lastModified)) {
					// With no time from the server, the download is stamped now; a 0 stamp would
					// read as not cached.
					lastModified.setTime(lastModifiedFromHeader != 0 ? lastModifiedFromHeader : new Date().getTime());
				} else {
					// Returning here skips opening the input stream, so the body is never read;
					// finally still disconnects.
					return null;
				}

	            in = conn.getInputStream();
	            // decodeStream returns null for bytes it cannot decode, and the caller handles
	            // that like a failed download.
	            bitmap = BitmapFactory.decodeStream(in);
	            
	            if (App.isTraceEnabled()) {
	            	App.getLogger().log(HttpRequest.class, "Respuesta obtenida, url:" + url);
	            }
	            
	            return bitmap;
	        } catch (Exception e) {
	        	App.getLogger().log(HttpRequest.class, "Error en petición, mensaje: " + url + ", mensaje: " + e.getMessage());
	        } catch (OutOfMemoryError e) {
	        	App.getLogger().log(HttpRequest.class, "Error en petición, mensaje: " + url + ", mensaje: " + e.getMessage());
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {}
	            }
	            if (conn != null) {
	                conn.disconnect();
	            }
	        }
	        
	        return bitmap;
	    }
		
		@Override
		public void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen finalizando: " + taskId.toString());
			
			if (progressShown) {
				// A loader that was already active when the task began is left as it is.
				loader.setLoading(false);
			}
			
			if (transparentBackground) {
				// A zero ARGB value is fully transparent.
				imageView.setBackgroundColor(0x00000000);
				// The cache reload can give no bitmap, and the view then shows none.
				if (bitmap != null) {
					bitmap.setHasAlpha(true);
				}
			}
			
			imageView.setImageBitmap(bitmap);
			
			if (listener != null) {
				listener.onBitmapReady(bitmap);
			}
			
			// AsyncTask does not call onPostExecute for cancelled tasks; cancelPendingTasks clears
			// the list for those.
			if (getPendingTasks().contains(this)) {
				getPendingTasks().remove(this);
	            App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen eliminada: " + taskId.toString() + ", tareas: " + getPendingTasks().size());
			}
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			App.getLogger().log(ImageDownloadTask.class, "Tarea download imagen pre-inicio: " + taskId.toString());
			
			if (loader != null && !loader.isActive()) {
				loader.setLoading(true);
				progressShown = true;
			}
		}
	}
	  
	
	/**
	 * Maps each URL to the earliest time its image may be downloaded again. It lives only in
	 * memory, so the throttle resets when the process restarts.
	 */
	public static final Map<String, Date> dateCache = new ArrayMap<String, Date>(); 
	
	public static Map<String, Date> getDateCache() {
		return dateCache;
	}
	
	/**
	 * Each call allocates a new 600x320 ARGB_8888 bitmap, 600 * 320 * 4 = 768,000 bytes, with
	 * every pixel zero and so transparent.
	 */
	public static Bitmap getBlankBitmap() {
		return createBlankBitmap();
	}
	
	/**
	 * Tasks are added in startDownload, removed in onPostExecute, and cleared by
	 * cancelPendingTasks, which locks on this list.
	 */
	public static final List<ImageDownloadTask> pendingTasks = new ArrayList<ImageDownloadTask>();
	
	public static List<ImageDownloadTask> getPendingTasks() {
		return pendingTasks;
	}
		
	/**
	 * Stays null when opening the cache fails.
	 */
	public static DiskLruCache diskCache;
	
	static {			
		File cacheDirectory = AgendaStorage.getFile(App.getService(Context.class), "imagen-cache");
		try {
			if (!cacheDirectory.exists()) {
				cacheDirectory.mkdirs();
			}
			// The arguments are app version 3, two values per entry (matching indexes 0 and 1),
			// and a maximum size of 1024 * 1024 * 1024 = 1,073,741,824 bytes. DiskLruCache
			// discards existing entries when the stored app version differs.
			diskCache = DiskLruCache.open(cacheDirectory, 3, 2, 1024 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
			diskCache = null;
		}
		App.getLogger().log(HttpRequest.class, "Configuración de cliente HTTP: [Timeout cnx: 50000]");		
	}
	
	public static DiskLruCache getDiskCache() {
		return diskCache;
	}

	public static Bitmap createBlankBitmap() {
		return Bitmap.createBitmap(600, 320, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Skips the four control keys that postRequest reads and joins the rest as key=value pairs
	 * separated by "&", each side URL-encoded as UTF-8. For example, entries command=x, a=1 and
	 * b="c d" give "a=1&b=c+d".
	 */
	public static String encodeParams(Map.Entry<String, String>[] params) throws UnsupportedEncodingException {
		StringBuilder encodedParams = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> param : params) {
			if (!param.getKey().equals("uuid") && !param.getKey().equals("lastSegment") && !param.getKey().equals("command") && !param.getKey().equals("id,dia_id")) {
				if (first) {
					first = false;
				} else {
					encodedParams.append("&");
				}
				encodedParams.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				encodedParams.append("=");
				encodedParams.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		return encodedParams.toString();
	}

	/**
	 * Adds a single slash, so joinUrl("base", "items") gives "base/items". A base ending in a
	 * slash gives two slashes.
	 */
	public static String joinUrl(String url, String lastSegment) {
		return String.format("%1$s/%2$s", url, lastSegment);
	}
	
	/**
	 * Always returns a ServerResponse. json is set only on status 200 or 201 and stays unset on
	 * failure. Each lastSegment entry appends one more path segment, in parameter order.
	 */
	public static ServerResponse postRequest(String url, Map.Entry<String, String>... params) {
		URL aURL = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		OutputStream out = null;
		BufferedWriter writer = null;
		StringBuffer sb = null;
		String responseBody;
		BufferedReader br = null;
		String line = null;
		int status;
		ServerResponse serverResponse;

		App.getLogger().log(HttpRequest.class, "Solicitando URL POST: " + url);
		
		serverResponse = new ServerResponse();
		// This loop runs before the try block, so a uuid value that is not a valid UUID throws
		// IllegalArgumentException out of postRequest.
		for (Map.Entry<String, String> param : params) {
			if (param.getKey().equals("command")) {
				serverResponse.command = param.getValue();
				App.getLogger().log(HttpRequest.class, "Parametro: [Nombre: " + param.getKey() + "] [Valor: " + param.getValue() + "]");
			} else if (param.getKey().equals("id,dia_id")) {
				serverResponse.params = param.getValue();
				App.getLogger().log(HttpRequest.class, "Añadidas claves al resultado: " + param.getValue());
			} else if (param.getKey().equals("uuid")) {
				serverResponse.requestId = UUID.fromString(param.getValue());
				App.getLogger().log(HttpRequest.class, "Añadida uuid de petición al resultado: " + param.getValue());
			} else if (param.getKey().equals("lastSegment")) {
				url = joinUrl(url, param.getValue());
			}
		}

		try {
			aURL = new URL(url);
			conn = (HttpURLConnection) aURL.openConnection();
			
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");		
			conn.setConnectTimeout(50000);
	        conn.setReadTimeout(50000);
	        // The token is sent as the whole Authorization header value, with no scheme prefix
	        // added.
	        conn.setRequestProperty("Authorization", App.getService(ServiceManager.class).getToken());
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        conn.setAllowUserInteraction(true);
	        conn.setInstanceFollowRedirects(true);
			
			// The body excludes the control entries consumed above.
			String requestBody = encodeParams(params);

			out = conn.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.write(requestBody);
			writer.flush();
			writer.close();
			out.close();
			// getOutputStream has already opened the connection, so connect() adds nothing.
			// getResponseCode sends the request and waits for the reply.
			conn.connect();
			status = conn.getResponseCode();
			conn.getResponseMessage();

			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
				App.getLogger().log(HttpRequest.class, "Error en petición, " + "[Url:" + url + "]" + " [Código:" + status + "]");
				// Non-2xx responses return with an empty body but with the control fields already
				// filled in. Callers tell failure apart by the empty body.
				return serverResponse;
			}

			in = conn.getInputStream();		
	        br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
	        sb = new StringBuffer();
	        // readLine drops line terminators, so a multi-line body is joined without newlines.
	        while ((line = br.readLine()) != null) {
	        	sb.append(line);
	        }
	        br.close();
			responseBody = sb.toString();
			serverResponse.json = responseBody;
			
			// The full body is logged only when tracing is on and App.quiet is false.
			if (App.isTraceEnabled() && !App.quiet) {
				App.getLogger().log(HttpRequest.class, "Respuesta obtenida, url:" + url + "\n" + serverResponse.json);
			} else {
				App.getLogger().log(HttpRequest.class, "Respuesta obtenida, url:" + url);
			}
		} catch (Exception e) {
			App.getLogger().log(HttpRequest.class, "Error en petición, mensaje: " + url + ", mensaje: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return serverResponse;
	}

	/**
	 * Only RUNNING tasks are cancelled, with interruption. PENDING tasks are removed from the list
	 * without being cancelled, so they still run and then find themselves absent in onPostExecute.
	 */
	public static void cancelPendingTasks() {
		App.getLogger().log(HttpRequest.class, "Limiando tareas pendientes");
		List<ImageDownloadTask> tasks = getPendingTasks();
		synchronized (tasks) {
			for (ImageDownloadTask task : tasks) {
				AsyncTask.Status status = task.getStatus();
				if (status == AsyncTask.Status.RUNNING) {
					task.cancel(true);
				}
			}

			getPendingTasks().clear();
		}
	}
	
	/**
	 * The task is added to the list before execute(), so onPostExecute always finds it there
	 * unless the list was cleared in between.
	 */
	public static void startDownload(AdapterListener loader, ImageView imageView, String url, OnBitmapListener listener, CacheSizes sizes, boolean transparentBackground) {
		App.getLogger().log(HttpRequest.class, "Estableciendo imagen URL en imageview 3: " + url);
		ImageDownloadTask task = new ImageDownloadTask(url, imageView, loader, listener, sizes, transparentBackground);
		getPendingTasks().add(task);
		App.getLogger().log(HttpRequest.class, "Total tareas: " + getPendingTasks().size());
		task.execute();
	}
	
	/**
	 * Loads an image with no loader, no listener and an opaque background.
	 */
	public static void loadImage(ImageView imageView, String url, CacheSizes sizes) {
		App.getLogger().log(HttpRequest.class, "Estableciendo imagen URL en imageview 1: " + url);
		startDownload(null, imageView, url, null, sizes, false);
	}
	
	public static void loadImageWithLoader(AdapterListener loader, ImageView imageView, String url, CacheSizes sizes) {
		App.getLogger().log(HttpRequest.class, "Estableciendo imagen URL en imageview 2: " + url);
		startDownload(loader, imageView, url, null, sizes, false);
	}
	/**
	 * Flushes pending writes to disk. With destroy set, the cache is closed, and this class never
	 * reopens it, because diskCache is assigned only when the class loads.
	 */
	public static void flushCache(boolean destroy) {
		try {
			getDiskCache().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (destroy) {
			try {
				getDiskCache().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
