/*
 * Binds Friendship rows to a short display name and a user thumbnail, caching the row's views in a
 * FriendshipViewHolder stored as the row tag. Each bind starts a thumbnail load whose
 * FriendshipImageView callback carries the bound position, so a late bitmap for a rebound row is
 * dropped. resume, pause and close2 keep this adapter registered as a listener on the UserDao only
 * while resumed: each first removes any earlier registration, ignoring failures, and only resume
 * adds it back.
 */
package unnamed;

import de.velmevel.toy.R;
import android.view.View;
import android.widget.TextView;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.UserDao;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

public class FriendshipAdapter extends ObservingDomainAdapter<Friendship>
{

	@Override
	protected View bindView(int position, View rowView, Friendship entity)
	{
		if (rowView.getTag() == null)
		{
			rowView.setTag(new FriendshipViewHolder());
		}
		FriendshipViewHolder holder = (FriendshipViewHolder) rowView.getTag();
		// Updated on every bind so pending image callbacks for older positions no longer match.
		holder.position = position;
		if (holder.nameView == null)
		{
			holder.nameView = (TextView) rowView.findViewById(R.id.name);
		}
		holder.nameView.setText(entity.getDisplayNameShort());
		if (holder.imageContainer == null)
		{
			holder.imageContainer = (LoadingImageViewContainer) rowView.findViewById(R.id.image);
		}
		CachedImageView callback = new FriendshipImageView(this, holder.imageContainer, position, holder);
		ImageProvider.getInstance().createUserThumbnailLoader(entity.getUser(),callback);
		return rowView;
	}

	@Override
	protected View createErrorView(int position, View rowView, Exception ex)
	{
		TextView tv = (TextView) rowView.findViewById(R.id.name);
		// Assumes the row has R.id.name; the text is a localized lookup of the exception message.
		tv.setText(ResourceLookup.getLocalizedText(ex.getLocalizedMessage()));
		return rowView;
	}


	public void close2()
	{
		super.close2();
		UserDao dao = DaoManager.getInstance().getDaoSession().getUserDao();
		try
		{
			dao.removePropertyChangeListenerStdProperties(this);
		}
		catch (Exception ex)
		{

		} // might not be set.
	}

	public void resume()
	{
		super.resume();
		UserDao dao = DaoManager.getInstance().getDaoSession().getUserDao();
		try
		{
			// Removing first keeps repeated resume calls from registering this adapter twice.
			dao.removePropertyChangeListenerStdProperties(this);
		}
		catch (Exception ex)
		{

		} // might not be set.
		dao.addPropertyChangeListenerStdProperties(this);

	}

	public void pause()
	{
		super.pause();
		UserDao dao = DaoManager.getInstance().getDaoSession().getUserDao();
		try
		{
			dao.removePropertyChangeListenerStdProperties(this);
		}
		catch (Exception ex)
		{

		} // might not be set.
	}

	protected FriendshipAdapter()
	{
		// Passes a null host, dao and query and a layout id of 0 to the base adapter.
		super(null, 0, null, null);
	}

}
