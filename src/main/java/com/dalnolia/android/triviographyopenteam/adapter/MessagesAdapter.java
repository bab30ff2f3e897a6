/*
 * Chooses one of three row layouts for each message and fills in sender, content and date. User
 * rows also get a team picture, loaded through BitmapLoadAndProcessTask, shaped into a bordered
 * rounded square and kept by name. The view-type methods make the list recycle a row only for a
 * position of the same type, and getView relies on this when it reuses convertView.
 */
package com.dalnolia.android.triviographyopenteam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnolia.android.bitmap.BitmapLoadAndProcessTask;
import com.dalnolia.android.bitmap.BitmapUtils;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.sao.BaseSao;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three kinds of rows: the team's own messages (isOwn), incoming messages another team sent
 * (the user message types) with that team's picture, and the other incoming (system) messages.
 */
public class MessagesAdapter extends ArrayAdapter<Message> {

	/**
	 * The row types double as indexes into rowResources, so they must stay 0, 1 and 2 in the
	 * constructor's order.
	 */
	private static final int ROW_IN = 0;
	private static final int ROW_IN_USER = 1;
	private static final int ROW_OUT = 2;

	/** Side of a team picture in dp, as in message_list_in_user_row. */
	private static final int PICTURE_SIZE_DP = 48;

	private final int[] rowResources;
	/**
	 * Formats in the default locale and time zone. SimpleDateFormat is not thread-safe, and here
	 * it is used only from getView.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
	/** Picture name -> shaped bitmap; a null value means the download is running or failed. */
	private final Map<String, Bitmap> pictures = new HashMap<String, Bitmap>();

	public MessagesAdapter(Context context, int inRowResource, int inUserRowResource, int outRowResource,
			List<Message> messages) {
		// The base class is given the in-row layout, but getView always inflates the layout for
		// the row type itself.
		super(context, inRowResource, messages);
		this.rowResources = new int[] { inRowResource, inUserRowResource, outRowResource };
	}

	@Override
	public int getViewTypeCount() {
		return rowResources.length;
	}

	@Override
	public int getItemViewType(int position) {
		Message message = getItem(position);
		// An own message takes the out row whatever its type.
		if (message.isOwn()) {
			return ROW_OUT;
		}
		int type = message.getMessageType();
		// The four user-sent types get the picture row, and every other incoming type gets the
		// plain row.
		if (type == Message.MESSAGE_TYPE_USER || type == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ
				|| type == Message.MESSAGE_TYPE_USER_CONGRATS || type == Message.MESSAGE_TYPE_USER_OWNER_THANKS) {
			return ROW_IN_USER;
		}
		return ROW_IN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int rowType = getItemViewType(position);
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowResources[rowType], parent, false);
		Message message = getItem(position);

		((TextView) row.findViewById(R.id.txt_message_from)).setText(message.getFrom());
		((TextView) row.findViewById(R.id.txt_message_content)).setText(message.getContent());
		((TextView) row.findViewById(R.id.txt_message_date))
				.setText(message.getDate() != null ? dateFormat.format(message.getDate().getTime()) : "");

		// Only user rows are given a picture. Recycling by type guarantees the reused row has the
		// same layout.
		if (rowType == ROW_IN_USER) {
			showPicture((ImageView) row.findViewById(R.id.img_message_team), message.getPicture());
		}
		return row;
	}

	/** The team's picture from the team-assets URL, downloaded once; the group icon until then. */
	private void showPicture(ImageView imageView, final String picture) {
		// A null name and a running or failed download both fall through to the placeholder.
		Bitmap bitmap = picture != null ? pictures.get(picture) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.ic_group_white);
		// containsKey stops a name whose download is running or has failed from starting another
		// one.
		if (picture != null && !pictures.containsKey(picture)) {
			// The null entry is stored first, so rows bound before the download ends do not start
			// a second task.
			pictures.put(picture, null);
			// Converts dp to pixels. For example, density 2.0 gives 96 pixels for a side.
			int size = (int) (PICTURE_SIZE_DP * getContext().getResources().getDisplayMetrics().density);
			int borderColor = ContextCompat.getColor(getContext(), R.color.img_border_color);
			BitmapLoadAndProcessTask.BitmapLoadAndProcessTaskCallback callback =
					new BitmapLoadAndProcessTask.BitmapLoadAndProcessTaskCallback() {
				// If shaping gives null, the entry stays null and the group icon remains, with no
				// retry. A failed download never calls back, with the same result.
				@Override
				public void onBitmapLoadAndProcessCompleted(Bitmap bitmap, ImageView imageViewToUpdate, int borderSpace,
						int borderWith, int borderColor, int roundedCornerRadius) {
					// The view may show another row by now, so the rows are redrawn from the map.
					pictures.put(picture, BitmapUtils.getSquareRoundedShape(bitmap, borderSpace, borderSpace,
							roundedCornerRadius, borderWith, borderColor));
					notifyDataSetChanged();
				}
			};
			// The URL is the team-assets base plus the picture name. The border is 2 pixels wide,
			// the corner radius 8 pixels, and the size is passed as the square side the callback
			// shapes to.
			new BitmapLoadAndProcessTask(callback, imageView, BaseSao.getTeamAssetsUrl(getContext()) + picture, size, 2,
					borderColor, 8).execute();
		}
	}
}
