package adlog.moreframework;

import adlog.more.transport.MoRE;
import adlog.more.transport.R;
import adlog.more.transport.model.mediainfo;
import adlog.moreframework.util.FileUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The media list of MediaOverview and DocumentScan, on the screen's own (shared) list. Photos and
 * videos get a mediainfoitem row with a thumbnail, other files (scans) a scaninfoitem row. A row
 * shows date/time and remarks; the remarks icon opens the owner's remarks editor, Preview shows
 * the file, Delete takes the row off the list. A read-only list only allows Preview.
 */
public class MediaInfoListAdapter extends BaseAdapter {

	/** The screen that holds the list and edits the remarks of the row at the current position. */
	public interface Owner {
		void setCurrentPosition(int position);
		void startOpmerkingen();
		void refreshMediaInfo();
	}

	private static final String LOG_SOURCE = MediaInfoListAdapter.class.getSimpleName() + ": ";
	private static final int THUMB_SIZE = 96;

	private Context context;
	private List<mediainfo> data;
	private Owner owner;
	private boolean readOnly;

	public MediaInfoListAdapter(Context context, List<mediainfo> data, Owner owner, boolean readOnly) {
		this.context = context;
		this.data = data;
		this.owner = owner;
		this.readOnly = readOnly;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String name = data.get(position).getFileName().toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".mp4") ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mediainfo item = data.get(position);
		final String path = FileUtil.buildExternalDirectoryPath("adlog", "more" + MoRE.AppId, "media") + File.separator + item.getFileName();
		boolean media = getItemViewType(position) == 0;
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(media ? R.layout.mediainfoitem : R.layout.scaninfoitem, parent, false);
		}

		MoREFrameWork.progressDateTime pdt = new MoREFrameWork.progressDateTime();
		pdt.epochTime = item.getCreateDTT();
		MoREFrameWork.calcProgressDTT(pdt);
		((TextView) row.findViewById(R.id.textViewItemRow1)).setText(pdt.dateStringShort + " " + pdt.timeStringShort);
		((TextView) row.findViewById(R.id.textViewItemRow2)).setText(item.getTextRemarks());
		if (media) {
			Bitmap thumb = getThumbnail(path);
			ImageView thumbView = (ImageView) row.findViewById(R.id.imageViewThumbnail);
			if (thumb != null) {
				thumbView.setImageBitmap(thumb);
			} else {
				thumbView.setImageResource(R.drawable.preview_media);
			}
		}

		View remarks = row.findViewById(R.id.imageViewTekst);
		View delete = row.findViewById(R.id.buttonDeleteMedia);
		remarks.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		delete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		// The owner's editor starts from MoRE.RemarksMedia and writes to the row at the current position.
		remarks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MoRE.RemarksMedia = item.getTextRemarks();
				owner.setCurrentPosition(position);
				owner.startOpmerkingen();
			}
		});
		// Only the row goes; the file stays until the list is stored or the cleanup removes it.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MoRE.writeToLog(LOG_SOURCE + "USER verwijder " + item.getFileName());
				data.remove(item);
				owner.refreshMediaInfo();
			}
		});
		row.findViewById(R.id.buttonPreview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFile(path);
			}
		});
		return row;
	}

	/** A picture shows in a dialog, any other file in the app that views its type. */
	private void showFile(String path) {
		if (path.endsWith(".jpg")) {
			ImageView picture = new ImageView(context);
			picture.setImageBitmap(decodeSampled(path, 1024));
			Dialog dialog = new Dialog(context);
			dialog.setContentView(picture);
			dialog.show();
			return;
		}
		try {
			String extension = path.substring(path.lastIndexOf('.') + 1);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + path), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
			context.startActivity(intent);
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "Kan bestand niet tonen:" + path + " err=" + e.getMessage());
		}
	}

	/**
	 * The thumbnail beside a "...media.jpg" file ("...thumb.png", renamed and deleted with it),
	 * made the first time it is needed; null for other files or an unreadable picture.
	 */
	private static Bitmap getThumbnail(String path) {
		if (!path.endsWith("media.jpg")) {
			return null;
		}
		String thumbPath = path.replace("media.jpg", "thumb.png");
		Bitmap thumb = BitmapFactory.decodeFile(thumbPath);
		if (thumb == null) {
			Bitmap picture = decodeSampled(path, THUMB_SIZE);
			if (picture == null) {
				return null;
			}
			thumb = ThumbnailUtils.extractThumbnail(picture, THUMB_SIZE, THUMB_SIZE);
			try {
				FileOutputStream out = new FileOutputStream(thumbPath);
				thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				MoRE.writeToLog(LOG_SOURCE + "Kan thumbnail niet bewaren:" + thumbPath + " err=" + e.getMessage());
			}
		}
		return thumb;
	}

	/** Reads a picture scaled down by a power of two, to no less than size pixels each way. */
	private static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
