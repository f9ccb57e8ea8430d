package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoREFrameWork;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import org.acra.annotation.ReportsCrashes;

/**
 * Application subclass that holds the current driver, the loaded activity and the per-screen field
 * settings as static state shared across the app. The annotation enables ACRA crash reporting.
 */
@ReportsCrashes
public class MoRE extends Application {

    /**
     * The driver.
     */
    public static String DriverId = "";

    /**
     * The screen items info.
     */

    public static ScreenItemInfo screenItemLaden_OPDRACHTGEVER_LOOKUP = null;
    public static ScreenItemInfo screenItemLaden_LOCATIENAAM_TEXT = null;
    public static ScreenItemInfo screenItemLaden_PLAATS_TEXT = null;
    public static ScreenItemInfo screenItemLaden_OPLEGGER_LOOKUP = null;
    public static ScreenItemInfo screenItemLaden_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemLaden_TOLKOSTEN_AMOUNT = null;
    public static ScreenItemInfo screenItemLaden_GEWICHT_NUMBER = null;
    public static ScreenItemInfo screenItemLaden_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemLaden_LAADOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemLaden_VOLUMEM3_AMOUNT = null;

    public static ScreenItemInfo screenItemLossen_OPDRACHTGEVER_LOOKUP = null;
    public static ScreenItemInfo screenItemLossen_LOCATIENAAM_TEXT = null;
    public static ScreenItemInfo screenItemLossen_PLAATS_TEXT = null;
    public static ScreenItemInfo screenItemLossen_OPLEGGER_LOOKUP = null;
    public static ScreenItemInfo screenItemLossen_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemLossen_TOLKOSTEN_AMOUNT = null;
    public static ScreenItemInfo screenItemLossen_GEWICHT_NUMBER = null;
    public static ScreenItemInfo screenItemLossen_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemLossen_LOSOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemLossen_VOLUMEM3_AMOUNT = null;

    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAF_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAAN_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR = null;

    public static ScreenItemInfo screenItemTanken_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSADBLUE_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KOELERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KRAANLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TANKSTATION_LOOKUP = null;

    public static ScreenItemInfo screenItemOverig_OPMERKING_EDITOR = null;

    public static ScreenItemInfo screenItemTolkosten_BONNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemTolkosten_OPMERKING_EDITOR = null;

    /**
     * The activity info holder.
     */
    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();

    /**
     * Null until assigned. The branches above read strings from it once a row is found, so it must
     * be set before getUnfinishedActivity runs.
     */
    public static Resources res = null;

    /**
     * Finds this driver's newest activity that has started, has not ended and has tobesend = -1.
     * It replaces ActivityInfoHolder with that row and sets its display text and canAutoClose.
     * Returns true only when such a row was read.
     */
    public final boolean getUnfinishedActivity() {
        Cursor dbCursor = null;
        boolean gotAnActivity = false;
        ContentProviderClient cpc = null;
        cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);

        // Rows live under the actlog path of the app's own content provider.
        Uri contentUriPath = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        MoRE.getInstance().clearActivityInfoHolder();
        try {
            // DriverId is quoted as an SQL string literal. String.valueOf turns a null id into the
            // text "null", so no row would match.
            dbCursor =
                    cpc.query(contentUriPath, null,
                            "startdtt <> 0 AND enddtt = 0 AND tobesend = -1 AND driverid = "
                                    + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)), null, "_id DESC");
            if (dbCursor != null) {
                if (dbCursor.getCount() <= 0) {
                    gotAnActivity = false;
                } else {
                    // The rows are ordered by _id descending, so this is the most recently
                    // inserted unfinished activity. Any older unfinished rows are ignored.
                    dbCursor.moveToFirst();
                    gotAnActivity = true;
                    ActivityInfoHolder = fillActivityFromDatabase(dbCursor);

                    // StartTime and StartDate are derived from StartDTT. This has to follow the
                    // reassignment above, because that replaces the holder object.
                    MoREFrameWork.progressDateTime dtt = new MoREFrameWork.progressDateTime();
                    dtt.epochTime = ActivityInfoHolder.StartDTT;
                    MoREFrameWork.calcProgressDTT(dtt);
                    ActivityInfoHolder.StartTime = dtt.timeStringShort;
                    ActivityInfoHolder.StartDate = dtt.dateStringShort;

                    // Every named branch requires an empty TripId. ActivityId is compared ignoring
                    // case, so "la" matches like "LA".
                    if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("BD")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_BeginDienst);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("ED")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_EindeDienst);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("RD")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Rijden);
                        // Driving has no screen item settings. Both StartKm and EndKm must be
                        // non-zero, and the start must be set and in the past.
                        ActivityInfoHolder.canAutoClose = ActivityInfoHolder.StartKm != 0 && ActivityInfoHolder.EndKm != 0
                                && ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();

                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("LA")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Laden);
                        // This must run before the next statement, which dereferences the Laden
                        // screen item fields. Those fields start out null.
                        getScreenItemsInfo("LADEN");
                        // Each clause reads "(mandatory and filled) or not mandatory", which is
                        // the same as "not mandatory or filled". A field that is optional never
                        // blocks auto-close. A mandatory one must be non-empty, or above zero for
                        // numbers. For example, with the remark field mandatory and TextRemarks
                        // empty, canAutoClose is false. The start must also be set and lie before
                        // the current time in milliseconds.
                        ActivityInfoHolder.canAutoClose = ((screenItemLaden_LAADOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemLaden_LAADOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemLaden_OPDRACHTGEVER_LOOKUP.Mandatory && !ActivityInfoHolder.PrincipalName.isEmpty()) || !screenItemLaden_OPDRACHTGEVER_LOOKUP.Mandatory) &&
                                ((screenItemLaden_LOCATIENAAM_TEXT.Mandatory && !ActivityInfoHolder.LocationName.isEmpty()) || !screenItemLaden_LOCATIENAAM_TEXT.Mandatory) &&
                                ((screenItemLaden_PLAATS_TEXT.Mandatory && !ActivityInfoHolder.FromPlace.isEmpty()) || !screenItemLaden_PLAATS_TEXT.Mandatory) &&
                                ((screenItemLaden_OPLEGGER_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemLaden_OPLEGGER_LOOKUP.Mandatory) &&
                                ((screenItemLaden_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemLaden_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory && ActivityInfoHolder.TollCost > 0) || !screenItemLaden_TOLKOSTEN_AMOUNT.Mandatory) &&
                                ((screenItemLaden_VOLUMEM3_AMOUNT.Mandatory && ActivityInfoHolder.VolumeM3 > 0) || !screenItemLaden_VOLUMEM3_AMOUNT.Mandatory) &&
                                ((screenItemLaden_GEWICHT_NUMBER.Mandatory && ActivityInfoHolder.Weight > 0) || !screenItemLaden_GEWICHT_NUMBER.Mandatory) &&
                                ((screenItemLaden_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemLaden_BONNUMMER_TEXT.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("LO")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Lossen);
                        getScreenItemsInfo("LOSSEN");
                        // Same rule as loading, except the place is checked against ToPlace
                        // instead of FromPlace.
                        ActivityInfoHolder.canAutoClose = ((screenItemLossen_LOSOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemLossen_LOSOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemLossen_OPDRACHTGEVER_LOOKUP.Mandatory && !ActivityInfoHolder.PrincipalName.isEmpty()) || !screenItemLossen_OPDRACHTGEVER_LOOKUP.Mandatory) &&
                                ((screenItemLossen_LOCATIENAAM_TEXT.Mandatory && !ActivityInfoHolder.LocationName.isEmpty()) || !screenItemLossen_LOCATIENAAM_TEXT.Mandatory) &&
                                ((screenItemLossen_PLAATS_TEXT.Mandatory && !ActivityInfoHolder.ToPlace.isEmpty()) || !screenItemLossen_PLAATS_TEXT.Mandatory) &&
                                ((screenItemLossen_OPLEGGER_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemLossen_OPLEGGER_LOOKUP.Mandatory) &&
                                ((screenItemLossen_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemLossen_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory && ActivityInfoHolder.TollCost > 0) || !screenItemLossen_TOLKOSTEN_AMOUNT.Mandatory) &&
                                ((screenItemLossen_VOLUMEM3_AMOUNT.Mandatory && ActivityInfoHolder.VolumeM3 > 0) || !screenItemLossen_VOLUMEM3_AMOUNT.Mandatory) &&
                                ((screenItemLossen_GEWICHT_NUMBER.Mandatory && ActivityInfoHolder.Weight > 0) || !screenItemLossen_GEWICHT_NUMBER.Mandatory) &&
                                ((screenItemLossen_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemLossen_BONNUMMER_TEXT.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("OK")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Omkoppelen);
                        getScreenItemsInfo("OMKOPPELEN");
                        // Both trailer lookups are checked against the one TrailerDescription
                        // value.
                        ActivityInfoHolder.canAutoClose = ((screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR.Mandatory) &&
                                ((screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemOmkoppelen_OPLEGGERAF_LOOKUP.Mandatory) &&
                                ((screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Mandatory && !ActivityInfoHolder.TrailerDescription.isEmpty()) || !screenItemOmkoppelen_OPLEGGERAAN_LOOKUP.Mandatory) &&
                                ((screenItemOmkoppelen_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemOmkoppelen_KMSTAND_NUMBER.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("TK")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.button_Tolkosten);
                        getScreenItemsInfo("TOLKOSTEN");
                        // Unlike the other screen branches, toll costs have no start time
                        // condition.
                        ActivityInfoHolder.canAutoClose = ((screenItemTolkosten_OPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemTolkosten_OPMERKING_EDITOR.Mandatory) &&
                                ((screenItemTolkosten_BONNUMMER_TEXT.Mandatory && !ActivityInfoHolder.DocumentNumber.isEmpty()) || !screenItemTolkosten_BONNUMMER_TEXT.Mandatory);
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("PZ")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Pauze);
                        // A pause needs only a valid start in the past.
                        ActivityInfoHolder.canAutoClose = ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()
                            && ActivityInfoHolder.ActivityId.equalsIgnoreCase("TA")) {
                        ActivityInfoHolder.Activity =
                                res.getString(R.string.screen_Tanken);
                        getScreenItemsInfo("TANKEN");
                        ActivityInfoHolder.canAutoClose = ((screenItemTanken_TANKSTATION_LOOKUP.Mandatory && !ActivityInfoHolder.FillStationId.isEmpty()) || !screenItemTanken_TANKSTATION_LOOKUP.Mandatory) &&
                                ((screenItemTanken_KMSTAND_NUMBER.Mandatory && ActivityInfoHolder.Km > 0) || !screenItemTanken_KMSTAND_NUMBER.Mandatory) &&
                                ((screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.TruckFuelLitersDiesel > 0) || !screenItemTanken_TREKKERLITERSDIESEL_NUMBER.Mandatory) &&
                                ((screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Mandatory && ActivityInfoHolder.TruckFuelLitersAdBlue > 0) || !screenItemTanken_TREKKERLITERSADBLUE_NUMBER.Mandatory) &&
                                ((screenItemTanken_KOELERLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.CoolerFuelLitersDiesel > 0) || !screenItemTanken_KOELERLITERSDIESEL_NUMBER.Mandatory) &&
                                ((screenItemTanken_KRAANLITERSDIESEL_NUMBER.Mandatory && ActivityInfoHolder.CraneFuelLitersDiesel > 0) || !screenItemTanken_KRAANLITERSDIESEL_NUMBER.Mandatory) &&
                                ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else if (ActivityInfoHolder.TripId.isEmpty()) {
                        // This is a PDA activity
                        ActivityInfoHolder.Activity =
                                getPDAActivityDescription(cpc, ActivityInfoHolder.ActivityId);
                        // Any other activity without a trip uses the OVERIG settings. It can
                        // auto-close only with a non-empty ActivityId.
                        getScreenItemsInfo("OVERIG");
                        ActivityInfoHolder.canAutoClose =
                                !ActivityInfoHolder.ActivityId.isEmpty() && ((screenItemOverig_OPMERKING_EDITOR.Mandatory && !ActivityInfoHolder.TextRemarks.isEmpty()) || !screenItemOverig_OPMERKING_EDITOR.Mandatory) &&
                                        ActivityInfoHolder.StartDTT != 0L && ActivityInfoHolder.StartDTT < System.currentTimeMillis();
                    } else {
                        // This is a trip activity
                        ActivityInfoHolder.Activity =
                                getTripActivityDescription(cpc, ActivityInfoHolder.TripActivityId);
                        // Trip activities are never closed automatically, whatever their fields
                        // hold.
                        ActivityInfoHolder.canAutoClose = false;
                    }
                }
            }
        } catch (Exception e) {
            // once an activity row has been read the result stays true
        } finally {
            try {
                if (dbCursor != null)
                    dbCursor.close();
            } catch (Exception e) {
                // shouldn't happen.
            }
            // Runs even when the query threw, so the client is released on every path that reaches
            // the try.
            cpc.release();
        }


        return gotAnActivity;
    }


    /**
     * Returns the latest finished activity of this driver with the given activityId, ordered by
     * end time descending. Returns null when none exists or the query fails.
     */
    public final ActivityInfo getPreviousActivity(Long rowID, String activityId) {
        ActivityInfo previousactivity = null;
        Cursor dbCursor = null;
        ContentProviderClient cpc = null;

        cpc = getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        // Same actlog table as getUnfinishedActivity uses.
        Uri contentUriPath = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        // rowID is unboxed here, so it must not be null. A value of 0 means there is no current
        // row to exclude. Any other value leaves that row out of the search.
        if (rowID != 0L) {
            try {
                dbCursor = cpc.query(
                        contentUriPath,
                        null,
                        "activityid = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId)) + " AND _id <> " + Long.toString(rowID) + " AND enddtt <> 0 AND driverid = " + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)),
                        null, "enddtt DESC");
            } catch (Exception e) {
                // A failed query leaves the cursor null, and the method then returns null.
                dbCursor = null;
            }
        } else {
            try {
                dbCursor = cpc.query(contentUriPath, null, "activityid = " + DatabaseUtils.sqlEscapeString(String.valueOf(activityId)) + " AND enddtt <> 0 AND driverid = " + DatabaseUtils.sqlEscapeString(String.valueOf(MoRE.DriverId)), null, "enddtt DESC");
            } catch (Exception e) {
                dbCursor = null;
            }
        }
        try {
            // An empty result keeps previousactivity null. Only the first row, the one with the
            // latest enddtt, is used.
            if (dbCursor != null && !(dbCursor.getCount() <= 0)) {
                dbCursor.moveToFirst();
                previousactivity = fillActivityFromDatabase(dbCursor);
            }

            if (dbCursor != null)
                dbCursor.close();
        } catch (Exception e) {

        }
        // Released after the cursor is closed, also when reading the row threw.
        cpc.release();

        return previousactivity;
    }

}
