/*
 * Parcelable value object describing how an alarm repeats: frequency and interval, an end rule,
 * weekly day flags and monthly rules. A Parcel is read back by position, so the Parcel constructor
 * and writeToParcel must handle fields in exactly the same order. CREATOR rebuilds instances
 * through that constructor.
 */
package com.evrotia.darlingclock.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.util.Arrays;

public class RecurrenceModel implements Parcelable {

    /** frequency: index into AlarmCacheManager's FREQ_VALUES */
    public static final int FREQ_DAILY = 0;
    public static final int FREQ_WEEKLY = 1;
    public static final int FREQ_MONTHLY = 2;
    public static final int FREQ_YEARLY = 3;

    /** end: 0 never ends */
    public static final int END_BY_DATE = 1;
    public static final int END_BY_COUNT = 2;

    /** monthlyRepeat */
    public static final int MONTHLY_BY_DATE = 0;
    public static final int MONTHLY_BY_NTH_DOW = 1;

    /**
     * The warning is suppressed because the anonymous Creator is raw while its methods return
     * RecurrenceModel.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<RecurrenceModel> CREATOR = new Parcelable.Creator() {
        @Override
        public RecurrenceModel createFromParcel(final Parcel source) {
            return new RecurrenceModel(source);
        }

        @Override
        public RecurrenceModel[] newArray(final int size) {
            return new RecurrenceModel[size];
        }
    };

    /**
     * Null after the no-argument constructor. writeToParcel reads its year, month and monthDay, so
     * it must be set before parceling.
     */
    public Time endDate;
    /**
     * Defaults to FREQ_WEEKLY (1) with an interval of 1.
     */
    public int frequency = 1;
    public int interval = 1;
    public int endCount = 5;
    /**
     * Seven flags, one per day of the week. The whole array is written with its length, and
     * createBooleanArray rebuilds it at that length.
     */
    public boolean[] weeklyByDayOfWeek = new boolean[7];
    public int reserved;
    public int end;
    public int monthlyRepeat;
    public int monthlyByMonthDay;
    public int monthlyByDayOfWeek;
    public int monthlyByNthDayOfWeek;

    public RecurrenceModel() {
    }

    protected RecurrenceModel(final Parcel in) {
        // Same order as writeToParcel
        this.frequency = in.readInt();

        this.interval = in.readInt();
        this.end = in.readInt();

        // Only year, month and monthDay are restored; other Time fields keep the values of a new
        // Time.
        this.endDate = new Time();
        this.endDate.year = in.readInt();
        this.endDate.month = in.readInt();
        this.endDate.monthDay = in.readInt();

        this.endCount = in.readInt();

        this.weeklyByDayOfWeek = in.createBooleanArray();

        this.monthlyRepeat = in.readInt();
        this.monthlyByMonthDay = in.readInt();
        this.monthlyByDayOfWeek = in.readInt();
        this.monthlyByNthDayOfWeek = in.readInt();

        // reserved is written and read last. A new field must go at the same position in both this
        // constructor and writeToParcel.
        this.reserved = in.readInt();
    }

    @Override
    public String toString() {
        return "Model [freq=" + this.frequency + ", interval=" + this.interval + ", end=" + this.end + ", endDate=" + this.endDate + ", endCount=" + this.endCount + ", weeklyByDayOfWeek="
                + Arrays.toString(this.weeklyByDayOfWeek) + ", monthlyRepeat=" + this.monthlyRepeat + ", monthlyByMonthDay=" + this.monthlyByMonthDay + ", monthlyByDayOfWeek="
                + this.monthlyByDayOfWeek + ", monthlyByNthDayOfWeek=" + this.monthlyByNthDayOfWeek + "]";
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.frequency);
        dest.writeInt(this.interval);
        dest.writeInt(this.end);
        dest.writeInt(this.endDate.year);
        dest.writeInt(this.endDate.month);
        dest.writeInt(this.endDate.monthDay);
        dest.writeInt(this.endCount);
        dest.writeBooleanArray(this.weeklyByDayOfWeek);
        dest.writeInt(this.monthlyRepeat);
        dest.writeInt(this.monthlyByMonthDay);
        dest.writeInt(this.monthlyByDayOfWeek);
        dest.writeInt(this.monthlyByNthDayOfWeek);
        dest.writeInt(this.reserved);
    }

}
