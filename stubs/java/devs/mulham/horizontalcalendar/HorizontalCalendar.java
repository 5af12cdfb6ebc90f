// Stand-in for the horizontal calendar library (that library is not served): one cell a day over
// the range, datesNumberOnScreen cells at a time, each with its top, middle and bottom texts; a
// tap or selectDate selects a day and tells the listener.
package devs.mulham.horizontalcalendar;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Builder config;
    private final HorizontalCalendarView calendarView;
    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter<DayHolder> adapter;
    private final int count;
    private int selected;
    private HorizontalCalendarListener calendarListener;

    private HorizontalCalendar(Builder builder) {
        config = builder;
        calendarView = builder.rootView.findViewById(builder.viewId);
        count = positionOf(builder.endDate) + 1;
        selected = clampedPositionOf(Calendar.getInstance());
        layoutManager = new LinearLayoutManager(calendarView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new RecyclerView.Adapter<DayHolder>() {
            @NonNull
            @Override
            public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new DayHolder(new LinearLayout(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(@NonNull DayHolder holder, int position) {
                holder.bind(position);
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
        calendarView.setLayoutManager(layoutManager);
        calendarView.setAdapter(adapter);
        // Scrolling in this stub only reports to onCalendarScroll and never changes the selected
        // day, unlike the library, where the day left at the centre after a scroll becomes
        // selected and is passed to onDateSelected.
        calendarView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (calendarListener != null) {
                    calendarListener.onCalendarScroll(calendarView, dx, dy);
                }
            }
        });
        centerSelected();
    }

    /** The day's cell, or the nearest end of the range for a day outside it. */
    private int clampedPositionOf(Calendar date) {
        return Math.max(0, Math.min(count - 1, positionOf(date)));
    }

    private void centerSelected() {
        layoutManager.scrollToPositionWithOffset(Math.max(0, selected - config.datesNumberOnScreen / 2), 0);
    }

    private int positionOf(Calendar date) {
        return (int) Math.round((startOfDay(date) - startOfDay(config.startDate)) / (double) DAY);
    }

    private static long startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private Calendar dateAt(int position) {
        Calendar date = (Calendar) config.startDate.clone();
        date.add(Calendar.DATE, position);
        return date;
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public void selectDate(Calendar date, boolean immediate) {
        selected = clampedPositionOf(date);
        adapter.notifyDataSetChanged();
        if (immediate) {
            centerSelected();
        } else {
            calendarView.smoothScrollToPosition(selected);
        }
        if (calendarListener != null) {
            calendarListener.onDateSelected(dateAt(selected), selected);
        }
    }

    private class DayHolder extends RecyclerView.ViewHolder {
        private final TextView top, middle, bottom;
        private final View selector;

        DayHolder(LinearLayout cell) {
            super(cell);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int width = cell.getResources().getDisplayMetrics().widthPixels / config.datesNumberOnScreen;
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            top = addText(cell, 12);
            middle = addText(cell, 20);
            bottom = addText(cell, 12);
            selector = new View(cell.getContext());
            cell.addView(selector, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * cell.getResources().getDisplayMetrics().density)));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        selectDate(dateAt(getAdapterPosition()), false);
                    }
                }
            });
        }

        private TextView addText(LinearLayout cell, int size) {
            TextView text = new TextView(cell.getContext());
            text.setTextSize(size);
            text.setGravity(Gravity.CENTER);
            cell.addView(text);
            return text;
        }

        void bind(int position) {
            Calendar date = dateAt(position);
            boolean isSelected = position == selected;
            top.setText(new SimpleDateFormat(config.formatTopText).format(date.getTime()));
            middle.setText(new SimpleDateFormat(config.formatMiddleText).format(date.getTime()));
            bottom.setText(new SimpleDateFormat(config.formatBottomText).format(date.getTime()));
            top.setVisibility(config.showTopText ? View.VISIBLE : View.GONE);
            bottom.setVisibility(config.showBottomText ? View.VISIBLE : View.GONE);
            int color = isSelected ? config.selectedTextColor : config.textColor;
            top.setTextColor(color);
            middle.setTextColor(color);
            bottom.setTextColor(color);
            itemView.setBackground(isSelected ? config.selectedDateBackground : null);
            selector.setBackgroundColor(isSelected ? config.selectorColor : Color.TRANSPARENT);
        }
    }

    public static class Builder {
        private final View rootView;
        private final int viewId;
        private Calendar startDate, endDate;
        private int datesNumberOnScreen = 5;
        private final ConfigBuilder configBuilder = new ConfigBuilder(this);
        private String formatTopText = "MMM", formatMiddleText = "dd", formatBottomText = "EEE";
        private boolean showTopText = true, showBottomText = true;
        private int textColor = Color.LTGRAY, selectedTextColor = Color.BLACK, selectorColor = Color.BLACK;
        private Drawable selectedDateBackground;

        public Builder(View rootView, int viewId) {
            this.rootView = rootView;
            this.viewId = viewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int datesNumberOnScreen) {
            this.datesNumberOnScreen = datesNumberOnScreen;
            return this;
        }

        public ConfigBuilder configure() {
            return configBuilder;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    public static class ConfigBuilder {
        private final Builder builder;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            builder.formatTopText = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            builder.formatMiddleText = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            builder.formatBottomText = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            builder.showTopText = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            builder.showBottomText = show;
            return this;
        }

        public ConfigBuilder textColor(int textColor, int selectedTextColor) {
            builder.textColor = textColor;
            builder.selectedTextColor = selectedTextColor;
            return this;
        }

        public ConfigBuilder selectedDateBackground(Drawable background) {
            builder.selectedDateBackground = background;
            return this;
        }

        public ConfigBuilder selectorColor(int selectorColor) {
            builder.selectorColor = selectorColor;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
