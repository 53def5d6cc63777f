/*
 * Builds one list row per conversation from a MessageListItemVM array, showing the other user's
 * name, the last message, the time and the picture. A new row is inflated on each getView call,
 * and the row's layout carries OtherUserId as its tag.
 */
package jaldanor.youguessme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaldanor.infrastructure.DateHelpers;
import jaldanor.infrastructure.SystemConstants;
import jaldanor.model.datatransferobject.MessageListItemVM;

public class MessageListArrayAdapter extends ArrayAdapter<MessageListItemVM> {
    private final Context context;
    /**
     * The same array given to the superclass; getView indexes it by position.
     */
    private final MessageListItemVM[] values;

    public MessageListArrayAdapter(Context context, MessageListItemVM[] values) {
        super(context, R.layout.listitem_message, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list adds the returned row itself.
        View rowView = inflater.inflate(R.layout.listitem_message, parent, false);
        LinearLayout layoutMessageListItem = rowView.findViewById(R.id.layoutMessageListItem);
        TextView textName = rowView.findViewById(R.id.textName);
        TextView textLastMessage = rowView.findViewById(R.id.textLastMessage);
        TextView textTime = rowView.findViewById(R.id.textTime);
        ImageView imageProfilePicture = rowView.findViewById(R.id.imageProfilePicture);
        layoutMessageListItem.setTag(values[position].OtherUserId);

        textName.setText(values[position].OtherUserName);
        textLastMessage.setText(values[position].Content);
        // Shows only the time of day, with the minutes zero-padded. For example, 14 hours 3 minutes
        // shows as "14:03".
        textTime.setText(DateHelpers.getDateTimeFromSqliteValue(values[position].Time).toString("H:mm"));

        // The picture name is appended to the server base URL, and Picasso loads the image
        // asynchronously.
        Picasso.with(context).load(SystemConstants.PROFILEPICTURE_SERVERURL + values[position].OtherUserProfilePicture).into(imageProfilePicture);

        return rowView;
    }
}
