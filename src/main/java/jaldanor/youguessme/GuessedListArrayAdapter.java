/*
 * Turns an array of GuessedListVM records into list rows built from listitem_guessed. Each row
 * shows name and age, the true and false counts with a word suffix, and a profile picture that
 * Picasso loads from the server path plus the file name. The row layout is tagged with the
 * record's UserId, and the list activities' click handlers parse a tag back into that id.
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

import jaldanor.infrastructure.SystemConstants;
import jaldanor.model.datatransferobject.GuessedListVM;

public class GuessedListArrayAdapter extends ArrayAdapter<GuessedListVM> {
        private final Context context;
        /**
         * The same array is given to the superclass; getView indexes it directly by position.
         */
        private final GuessedListVM[] values;

        public GuessedListArrayAdapter(Context context, GuessedListVM[] values) {
            super(context, R.layout.listitem_guessed, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call rather than reusing convertView. attachToRoot is
            // false because the ListView adds the row itself.
            View rowView = inflater.inflate(R.layout.listitem_guessed, parent, false);
            LinearLayout layoutGuessedListItem = rowView.findViewById(R.id.layoutGuessedListItem);
            TextView textNameAge = rowView.findViewById(R.id.textName);
            TextView textTrueCount = rowView.findViewById(R.id.textTrueCount);
            TextView textFalseCount = rowView.findViewById(R.id.textFalseCount);
            ImageView imageProfilePicture = rowView.findViewById(R.id.imageProfilePicture);

            layoutGuessedListItem.setTag(values[position].UserId);

            textNameAge.setText(values[position].NameAge);
            // The counts are objects whose toString is appended, so a TrueCount of 4 shows as "4
            // true".
            textTrueCount.setText(values[position].TrueCount.toString() + " true");
            textFalseCount.setText(values[position].FalseCount.toString() + " false");

            // The image URL is the server's upload path followed by the ProfilePicture file name.
            Picasso.with(context)
                    .load(SystemConstants.PROFILEPICTURE_SERVERURL + values[position].ProfilePicture)
                    .into(imageProfilePicture);

            return rowView;
        }
    }
