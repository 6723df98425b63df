/*
 * Answers GET requests with PNG image bytes named by the "icon" parameter. It first tries a
 * classpath resource at that path. It then tries a live widget's drawable for names ending in
 * "_widget.png" or "_background_widget.png". Finally it tries an Android resource id written as
 * "<id>.png" or "<id>". "idName" is used only in log messages, and every failure leaves the
 * response at 404.
 */
package de.velmevel.is.ui.gui.html.req;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.ToyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import unnamed.BaseHandler;
import unnamed.ExtendedList;
import unnamed.Widget;

public class IconHandler extends BaseHandler {

	@Override
	public void handlePost(ExtendedList formParams) {
	}

	@Override
	public int handleGet(ExtendedList list) {
		String icon = getParam(list, "icon");
		String idName = getParam(list, "idName");
		// Stays 404 unless writeResponse returns another status; every early return and caught
		// error passes this default back.
		int responseStatus = 404;
		if (icon == null) {
			log.fatal("handleGet: missing param 'icon'");
		} else {
			try {
				// A missing classpath resource is turned into an exception so control moves to the
				// fallback lookups below.
				InputStream inputStream = getClass().getResourceAsStream(icon);
				if (inputStream == null) {
					throw new Exception("in is null");
				}
				responseStatus = writeResponse(inputStream, icon);
			} catch (Exception e) {
				try {
					Bitmap bitmap = null;
					if (icon.contains("_widget.png")) {
						boolean background = icon.contains("_background_widget.png");
						// The widget name is the icon with its suffix removed:
						// "ok_background_widget.png" gives "ok" with background true. The
						// background suffix is tested first because it also contains
						// "_widget.png".
						String widgetName = background ? icon.replaceAll("_background_widget.png", "") : icon.replaceAll(
								"_widget.png", "");
						Widget widget = ToyApplication.getUIManager().findWidget((Object) widgetName);
						// The widget's "originalView" property is used as the Android View. A
						// missing widget or view throws, which is caught below and gives 404.
						View androidView = (View) widget.getProperty("originalView");
						Drawable drawable = null;
						if (background) {
							drawable = androidView.getBackground();
							if (drawable == null) {
								log.fatal("handleGet: drawable == null for widget: " + widget + " androidView: "
										+ androidView.getClass().getSimpleName() + " icon: " + icon + " idName: "
										+ idName + " background: " + background);
							}
						} else {
							// The foreground image is read only from image views; any other view
							// type ends the request with 404.
							if (androidView instanceof ImageButton) {
								drawable = ((ImageButton) androidView).getDrawable();
							} else if (androidView instanceof ImageView) {
								drawable = ((ImageView) androidView).getDrawable();
							} else {
								log.fatal("handleGet: NOT IMPL getting drawable for " + "androidView: "
										+ androidView.getClass().getSimpleName() + " icon: " + icon + " idName: "
										+ idName + " background: " + background);
								return responseStatus;
							}
						}
						// For a state list, the child drawable matching the view's current
						// drawable state is chosen through reflective calls. Any reflective
						// failure ends the request with 404.
						if (drawable instanceof StateListDrawable) {
							try {
								int[] currentState = androidView.getDrawableState();
								Method method = StateListDrawable.class.getMethod("getStateDrawableIndex",
										int[].class);
								Method methodDrawable = StateListDrawable.class.getMethod("getStateDrawable",
										int.class);
								Integer index = (Integer) method.invoke(drawable, currentState);
								drawable = (Drawable) methodDrawable.invoke(drawable, index);
								if (drawable == null) {
									log.fatal("handleGet: StateListDrawable drawable == null " + "for currentState: "
											+ currentState + " index: " + index + " for icon: " + icon + " idName: "
											+ idName + " background: " + background);
								}
							} catch (Exception e1) {
								log.fatalException("handleGet: StateListDrawable err for icon: " + icon + " idName: "
										+ idName + " background: " + background, e1);
								return responseStatus;
							}
						}
						if (drawable instanceof NinePatchDrawable) {
							drawable = ((NinePatchDrawable) drawable).getCurrent();
						}
						// Only a BitmapDrawable yields a bitmap; any other drawable type is logged
						// and answered with 404.
						if (drawable instanceof BitmapDrawable) {
							Bitmap tBmp = ((BitmapDrawable) drawable).getBitmap();
							bitmap = tBmp;
						}
						if (bitmap == null) {
							log.fatal("handleGet: bitmap == null " + "drawable: " + drawable + " for " + "androidView: "
									+ androidView.getClass().getSimpleName() + " icon: " + icon + " idName: " + idName
									+ " background: " + background);
							return responseStatus;
						}

					} else if (icon.contains(".png")) {
						// "123.png" is stripped to "123" and decoded as resource id 123.
						int iconAsInt = Integer.parseInt(icon.replaceAll(".png", ""));
						bitmap = BitmapFactory.decodeResource(ISApplication.getAppContext().getResources(), iconAsInt);
					} else {
						// Any other icon must be a plain integer id; otherwise
						// NumberFormatException is caught below and the response stays 404.
						int iconAsInt = Integer.parseInt(icon);
						bitmap = BitmapFactory.decodeResource(ISApplication.getAppContext().getResources(), iconAsInt);
					}
					if (bitmap == null) {
						log.fatal("handleGet: no bitmap icon : " + icon + " idName: " + idName + " background: "
								+ false);
					} else {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The bitmap is re-encoded as PNG, for which the quality argument has no
						// effect since PNG is lossless.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						InputStream in = new ByteArrayInputStream(baos.toByteArray());
						// Names without a trailing "png" get ".png" appended, so icon "123" is
						// served as "123.png".
						responseStatus = writeResponse(in, icon.endsWith("png") ? icon : icon + ".png");
					}

				} catch (Exception e1) {
					log.fatalException("handleGet: err for : " + icon + " idName: " + idName, e1);
				}
			}
		}
		return responseStatus;
	}
}
