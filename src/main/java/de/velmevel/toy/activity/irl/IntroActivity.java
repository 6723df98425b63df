package de.velmevel.toy.activity.irl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.R;
import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.ViewControllerDoc;

import java.util.Locale;

import unnamed.DaoException;
import unnamed.DocManager;
import unnamed.ErrorHandlingListener;
import unnamed.PortalRequest;
import unnamed.NetworkingResult;
import unnamed.SpiceJsonTask;

/**
 * Entry screen that offers the intro, the registration and the login.
 */
public class IntroActivity extends AToyActivity {
	
	/**
	 * Cached after the first successful fetch so later taps open the intro without a new request.
	 * It stays null while no fetch has found an intro step doc.
	 */
	ViewControllerDoc introStepDoc;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkNotLoggedIn();
		
		setContentViewFinishOnError(R.layout.activity_intro);
		
		// A link carrying an "rc" query parameter is passed unchanged to
		// RegisterEnterCodeActivity, and this screen stays beneath it. A missing URI or any other
		// URI is only logged.
		Uri intentData = getIntent() == null ? null : getIntent().getData();
		if(intentData == null) {
			if(log.debugEnabled) log.debug("onCreate: intent uri: "+intentData);
		} else {
			if(intentData.getQueryParameter("rc") == null) {
				if(log.debugEnabled) log.debug("onCreate: intent unknown uri: "+intentData);
			} else {
				Intent intent=new Intent(this, RegisterEnterCodeActivity.class);
				intent.setData(intentData);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, 0);
			}
		}
	}
	
	/**
	 * Starts the intro of the application, the intro steps screen.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onStartIntroRequest(View view) {
		if(introStepDoc != null) {
			DocManager.getInstance().showDoc(IntroActivity.this, introStepDoc);
		} else {
			PortalRequest<ReqResult<Doc>> docRequest;
			docRequest = new PortalRequest<ReqResult<Doc>>();
			
			String docFileName = "docs_";
			// Only German has its own doc file. Every other language, or none, falls back to
			// English, so "fr" loads docs_ANDROID_en.json.
			String lang = Locale.getDefault().getLanguage();
			if(lang == null || !lang.equals("de"))
				lang = "en";
			
			SpiceJsonTask<ReqResult<Doc>> t = new SpiceJsonTask<ReqResult<Doc>>(new TypeReference<ReqResult<Doc>>(){}, "/applayout/3_3_3/" + docFileName + "ANDROID_" + lang +".json", null, true, docRequest);
			
			t.execute(new ErrorHandlingListener<ReqResult<Doc>>() {
				@Override
				public boolean success(NetworkingResult<ReqResult<Doc>> response) {
					// If the fetched tree holds no intro step doc, the tap does nothing visible
					// and the next tap fetches again.
					introStepDoc = findViewControllerDoc(response.result.getResult(), "de.velmevel.toy.activity.irl.IntroStepActivity");
					if(introStepDoc != null)
						DocManager.getInstance().showDoc(IntroActivity.this, introStepDoc);
					return super.success(response);
				}
			});
		}
	}

	/**
	 * Depth-first search for the first view controller doc whose class name
	 * starts with the given prefix.
	 */
	final ViewControllerDoc findViewControllerDoc(Doc root, String browseToClassName) {
		// A matching doc is returned before its children are searched, so the outermost match
		// wins. Its class name must not be null, or startsWith throws.
		if(root instanceof ViewControllerDoc) {
			ViewControllerDoc doc =(ViewControllerDoc) root;
			String foundClassName = doc.getViewControllerClassName();
			if(foundClassName.startsWith(browseToClassName))
				return doc;
		}
		
		ViewControllerDoc referenced = null;
		// A DaoException while listing children ends this node's search with null. Siblings higher
		// up the tree are still searched.
		try {
			for(Doc doc: root.getChildren()) {
				referenced = findViewControllerDoc(doc, browseToClassName);
				if(referenced != null)
					return referenced;
			}
		} catch (DaoException e) {
		}
		return referenced;
	}
	/**
	 * Starts the confirm registration by entering the mobile number process
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onStartRegisterRequest(View view) {
		Intent myIntent = new Intent(IntroActivity.this, RegisterRequestCodeActivity.class);
		startActivity(myIntent);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}
	
	/**
	 * Starts the activity to login.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onStartLoginRequest(View view) {
		Intent myIntent = new Intent(IntroActivity.this, LoginActivity.class);
		startActivity(myIntent);
		overridePendingTransition(R.anim.slide_in_right, 0);
	}
}
