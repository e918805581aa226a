/*
 * Shows the first count lines of AppUtil's log, reading each line on demand by position instead of
 * holding an item list. The rows therefore reflect the log as it stands when they are drawn. Each
 * row shows a right-aligned three-digit index and the line text.
 */
package app.athome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavio.athome.MainActivity;
import com.fendavio.athome.R;

public final class LogAdapter extends ArrayAdapter {

    /**
     * Final, so showing more or fewer lines takes a new adapter.
     */
    public final int count;

    public LogAdapter(MainActivity activity, int count) {
        super(activity, 0);
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return AppUtil.getLogLine(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String s = AppUtil.getLogLine(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.log_line, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.log_lineno)).setText(
                String.format("%3d", position));
        TextView tv = (TextView) convertView.findViewById(R.id.log_line);
        tv.setEms(512);
        tv.setText(s);
        return convertView;
    }
}
