package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.MoREFrameWork;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import org.acra.annotation.ReportsCrashes;

/**
 * Application object for the process. Its static holders act as one shared "current" record per
 * type, so every screen that reads or writes them sees the same instance until it is replaced.
 */
@ReportsCrashes
public class MoRE extends Application
{
    /**
     * Prefix for log lines, giving "MoRE: " followed by the message.
     */
    private static final String LOG_SOURCE = MoRE.class.getSimpleName() + ": ";

    /**
     * Used as the languagecode filter in getTripActivityDescription, so changing it changes which
     * description rows can match.
     */
    public static String Language = "NL";

    /**
     * Replaced as a whole by getTripActionActLog and read by updateTripAction for the actlogid
     * link.
     */
    public static ActivityInfo ActivityInfoHolder = new ActivityInfo();

    public static PDAPrincipalInfo PDAPrincipalInfoHolder = new PDAPrincipalInfo();

    public static PDATrailerInfo PDATrailerInfoHolder = new PDATrailerInfo();

    public static TripInfo TripInfoHolder = new TripInfo();

    public static TripActionInfo TripActionInfoHolder = new TripActionInfo();


    /**
     * Builds a new ActivityInfo from the row the cursor is on now. The caller must position the
     * cursor first, and every column named here must exist in it, since getColumnIndex returns -1
     * for a missing one. The cursor is neither moved nor closed.
     */
    public final ActivityInfo fillActivityFromDatabase(Cursor cursor)
    {
        ActivityInfo LocalActivityInfo = new ActivityInfo();

        LocalActivityInfo.ID = cursor.getLong(cursor.getColumnIndex("_id"));
        LocalActivityInfo.CreateDTT = cursor.getLong(cursor.getColumnIndex("createdtt"));
        LocalActivityInfo.ActivityId = cursor.getString(cursor.getColumnIndex("activityid"));
        LocalActivityInfo.StartDTT = cursor.getLong(cursor.getColumnIndex("startdtt"));
        LocalActivityInfo.EndDTT = cursor.getLong(cursor.getColumnIndex("enddtt"));
        LocalActivityInfo.Km = cursor.getInt(cursor.getColumnIndex("km"));
        LocalActivityInfo.TextRemarks = cursor.getString(cursor.getColumnIndex("textremarks"));
        LocalActivityInfo.MediaFileNames = cursor.getString(cursor.getColumnIndex("mediafilenames"));
        LocalActivityInfo.StartKm = cursor.getInt(cursor.getColumnIndex("startkm"));
        LocalActivityInfo.EndKm = cursor.getInt(cursor.getColumnIndex("endkm"));
        LocalActivityInfo.CleaningCode = cursor.getString(cursor.getColumnIndex("cleaningcode"));
        // Only a stored 1 counts as a night spent; 0 or any other value gives false.
        LocalActivityInfo.NightSpend = cursor.getInt(cursor.getColumnIndex("nightspend")) == 1;

        MoREFrameWork.progressDateTime dtt1 = new MoREFrameWork.progressDateTime();
        dtt1.epochTime = LocalActivityInfo.StartDTT;
        MoREFrameWork.calcProgressDTT(dtt1);
        // The start strings are copied out before dtt1 is reused for the end time, because the
        // second calcProgressDTT call overwrites its fields.
        LocalActivityInfo.StartTime = dtt1.timeStringShort;
        LocalActivityInfo.StartDate = dtt1.dateStringShort;
        // An EndDTT of 0 marks an activity without an end, so both end fields show "..." instead
        // of a formatted date.
        if (LocalActivityInfo.EndDTT == 0)
        {
            LocalActivityInfo.EndTime = "...";
            LocalActivityInfo.EndDate = "...";
        }
        else
        {
            dtt1.epochTime = LocalActivityInfo.EndDTT;
            MoREFrameWork.calcProgressDTT(dtt1);
            LocalActivityInfo.EndTime = dtt1.timeStringShort;
            LocalActivityInfo.EndDate = dtt1.dateStringShort;
        }

        LocalActivityInfo.FillStationId = cursor.getString(cursor.getColumnIndex("fillstationid"));
        LocalActivityInfo.TruckFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("fuelliters"));
        LocalActivityInfo.TruckFuelLitersAdBlue = cursor.getInt(cursor.getColumnIndex("truckfuellitersadblue"));
        LocalActivityInfo.CoolerFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("coolerfuellitersdiesel"));
        LocalActivityInfo.CraneFuelLitersDiesel = cursor.getInt(cursor.getColumnIndex("cranefuellitersdiesel"));

        LocalActivityInfo.DataSourceCode = cursor.getString(cursor.getColumnIndex("datasourcecode"));
        LocalActivityInfo.TripId = cursor.getString(cursor.getColumnIndex("tripid"));
        LocalActivityInfo.TripActionId = cursor.getString(cursor.getColumnIndex("tripactionid"));
        LocalActivityInfo.TripActivityId = cursor.getString(cursor.getColumnIndex("tripactivityid"));

        LocalActivityInfo.PrincipalDataSourceCode = cursor.getString(cursor.getColumnIndex("principaldatasourcecode"));
        LocalActivityInfo.PrincipalCode = cursor.getString(cursor.getColumnIndex("principalcode"));
        LocalActivityInfo.PrincipalName = cursor.getString(cursor.getColumnIndex("principalname"));
        LocalActivityInfo.PrincipalAddress = cursor.getString(cursor.getColumnIndex("principaladdress"));
        LocalActivityInfo.PrincipalPlace = cursor.getString(cursor.getColumnIndex("principalplace"));
        LocalActivityInfo.TripInfo = cursor.getString(cursor.getColumnIndex("tripinfo"));
        LocalActivityInfo.DocumentNumber = cursor.getString(cursor.getColumnIndex("documentnumber"));
        LocalActivityInfo.Weight = cursor.getInt(cursor.getColumnIndex("weight"));
        LocalActivityInfo.TollCost = cursor.getDouble(cursor.getColumnIndex("tollcost"));

        LocalActivityInfo.TrailerDataSourceCode = cursor.getString(cursor.getColumnIndex("trailerdatasourcecode"));
        LocalActivityInfo.TrailerId = cursor.getString(cursor.getColumnIndex("trailerid"));
        LocalActivityInfo.TrailerDescription = cursor.getString(cursor.getColumnIndex("trailerdescription"));
        LocalActivityInfo.TrailerLicensePlate = cursor.getString(cursor.getColumnIndex("trailerlicenseplate"));

        LocalActivityInfo.LoadUnloadInfo = cursor.getString(cursor.getColumnIndex("loadunloadinfo"));
        LocalActivityInfo.FromPlace = cursor.getString(cursor.getColumnIndex("fromplace"));
        LocalActivityInfo.ToPlace = cursor.getString(cursor.getColumnIndex("toplace"));

        LocalActivityInfo.TripActionRemarks = cursor.getString(cursor.getColumnIndex("tripactionremarks"));

        LocalActivityInfo.OnTrailerDataSourceCode = cursor.getString(cursor.getColumnIndex("ontrailerdatasourcecode"));
        LocalActivityInfo.OnTrailerId = cursor.getString(cursor.getColumnIndex("ontrailerid"));
        LocalActivityInfo.OnTrailerDescription = cursor.getString(cursor.getColumnIndex("ontrailerdescription"));
        LocalActivityInfo.OnTrailerLicensePlate = cursor.getString(cursor.getColumnIndex("ontrailerlicenseplate"));

        LocalActivityInfo.LocationName = cursor.getString(cursor.getColumnIndex("locationname"));
        LocalActivityInfo.VolumeM3 = cursor.getDouble(cursor.getColumnIndex("volumem3"));

        // From here on the listed string fields are never null, so callers can compare or
        // concatenate them directly. CleaningCode is not in this list and may still be null.
        if (LocalActivityInfo.TextRemarks == null) LocalActivityInfo.TextRemarks ="";
        if (LocalActivityInfo.MediaFileNames == null) LocalActivityInfo.MediaFileNames ="";

        if (LocalActivityInfo.FillStationId == null) LocalActivityInfo.FillStationId ="";

        if (LocalActivityInfo.DataSourceCode == null) LocalActivityInfo.DataSourceCode ="";
        if (LocalActivityInfo.TripId == null) LocalActivityInfo.TripId ="";
        if (LocalActivityInfo.TripActionId == null) LocalActivityInfo.TripActionId ="";
        if (LocalActivityInfo.TripActivityId == null) LocalActivityInfo.TripActivityId ="";

        if (LocalActivityInfo.PrincipalDataSourceCode == null) LocalActivityInfo.PrincipalDataSourceCode = "";
        if (LocalActivityInfo.PrincipalCode == null) LocalActivityInfo.PrincipalCode ="";
        if (LocalActivityInfo.PrincipalName == null) LocalActivityInfo.PrincipalName ="";
        if (LocalActivityInfo.PrincipalAddress == null) LocalActivityInfo.PrincipalAddress ="";
        if (LocalActivityInfo.PrincipalPlace == null) LocalActivityInfo.PrincipalPlace ="";
        if (LocalActivityInfo.TripInfo == null) LocalActivityInfo.TripInfo ="";
        if (LocalActivityInfo.DocumentNumber == null) LocalActivityInfo.DocumentNumber ="";

        if (LocalActivityInfo.TrailerDataSourceCode == null) LocalActivityInfo.TrailerDataSourceCode = "";
        if (LocalActivityInfo.TrailerId == null) LocalActivityInfo.TrailerId ="";
        if (LocalActivityInfo.TrailerDescription == null) LocalActivityInfo.TrailerDescription ="";
        if (LocalActivityInfo.TrailerLicensePlate == null) LocalActivityInfo.TrailerLicensePlate ="";

        if (LocalActivityInfo.LoadUnloadInfo == null) LocalActivityInfo.LoadUnloadInfo ="";
        if (LocalActivityInfo.FromPlace == null) LocalActivityInfo.FromPlace ="";
        if (LocalActivityInfo.ToPlace == null) LocalActivityInfo.ToPlace ="";

        if (LocalActivityInfo.TripActionRemarks == null) LocalActivityInfo.TripActionRemarks ="";

        if (LocalActivityInfo.OnTrailerDataSourceCode == null) LocalActivityInfo.OnTrailerDataSourceCode = "";
        if (LocalActivityInfo.OnTrailerId == null) LocalActivityInfo.OnTrailerId ="";
        if (LocalActivityInfo.OnTrailerDescription == null) LocalActivityInfo.OnTrailerDescription ="";
        if (LocalActivityInfo.OnTrailerLicensePlate == null) LocalActivityInfo.OnTrailerLicensePlate ="";

        if (LocalActivityInfo.LocationName == null) LocalActivityInfo.LocationName ="";

        return(LocalActivityInfo);
    }

    /**
     * Loads the actlog row with this _id into ActivityInfoHolder through a URI such as
     * ".../actlog/42". No matching row or any exception leaves the holder as it was, and nothing
     * is returned to tell the two cases apart.
     */
    public final void getTripActionActLog(Long ActivityID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        try
        {
            Cursor cursor = onDemandContentProvider.query(Uri.withAppendedPath(myUri, Long.toString(ActivityID)), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Only the first row is used, although an id path is expected to match at most
                // one.
                ActivityInfoHolder = fillActivityFromDatabase(cursor);
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        onDemandContentProvider.release();
    }

    /**
     * Returns the description of the first pdaactivity row with this activityid. It returns ""
     * when no row matches or the query fails, and null when the stored description is NULL.
     */
    public String getPDAActivityDescription(ContentProviderClient onDemandContentProvider, String zID)
    {
        String val= "" ;

        // a client acquired here is released here as well
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = MoREContentProvider.CONTENT_URIPDAACTIVITY;
        try
        {
            // zID is passed as a bound argument, so its content is never parsed as SQL.
            Cursor cursor = onDemandContentProvider.query(myUri, null, "activityid = ?", new String[] { zID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                val = cursor.getString(cursor.getColumnIndex("description"));
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }

        return val;
    }

    /**
     * Same contract as getPDAActivityDescription, but the row must match both the current Language
     * and the trip activity id. A description stored only under another language gives "".
     */
    public String getTripActivityDescription(ContentProviderClient onDemandContentProvider, String zID)
    {
        String val= "" ;

        // A client passed in by the caller stays open here. The caller keeps ownership and must
        // release it.
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = MoREContentProvider.CONTENT_URITRIPACTIVITY;
        try
        {
            Cursor cursor = onDemandContentProvider.query(myUri, null, "languagecode = ? AND tripactivityid = ?", new String[] { Language, zID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                val = cursor.getString(cursor.getColumnIndex("description"));
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
        } // try
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }

        return val;
    }

    /**
     * Queues a "get" task for the table named in from by inserting one pdatask row with tobesend
     * 0.
     */
    public final void createLocalTaskGetTable(String from)
    {
        // The task id is "-" followed by the current epoch milliseconds, e.g. 1234 ms gives
        // "-1234". Two calls within the same millisecond produce the same taskid.
        String subject = "-" + Long.toString(System.currentTimeMillis());
        final ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri mUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatask");
        ContentValues values = null;
        values = new ContentValues();
        values.put("taskid", subject);
        values.put("taskaction", "get");
        values.put("taskvalue", from);
        values.put("tasktype", Integer.valueOf(1));
        values.put("status", Integer.valueOf(1));
        values.put("tobesend", Integer.valueOf(0));
        try
        {
            onDemandContentProvider.insert(mUri, values);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    /**
     * Sets tobesend from -1 to 1 on BD and ED actlog rows only. A second run finds no rows left at
     * -1 and reports 0 updated, so repeating it changes nothing.
     */
    public void special_v5_1()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/actlog");
        ContentValues values = new ContentValues();
        values.put("tobesend", Integer.valueOf(1));

        try
        {
            // No selection arguments are used, because the filter holds only literals.
            int NoUpdated = onDemandContentProvider.update(myUri, values, "(activityid = 'BD' OR activityid = 'ED') AND tobesend = -1", null);
            writeToLog(LOG_SOURCE + "special_v5_1: " + NoUpdated + " records ge-update");
        }
        catch (Exception e)
        {
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan update niet goed uitvoeren: " + e);
        }
        onDemandContentProvider.release();
    }

    /**
     * Returns true when the trip has at least one tripaction that is not FINISHED. A failed query
     * returns false, the same answer as "all finished".
     */
    public boolean hasUnfinishedTripActions(String zDataSourceCode, String zTripID)
    {
        // The initial value is overwritten on every path, whether by the query result or by the
        // catch.
        boolean niet_af = true;
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        Cursor cursor = null;
        try
        {
            // The IS NULL branch is needed because a NULL planstatus makes "<> 'FINISHED'"
            // evaluate to NULL, which would silently drop actions that have never been given a
            // status.
            cursor = onDemandContentProvider.query(myUri, null, "datasourcecode = ? AND tripid = ? AND (planstatus IS NULL OR planstatus <> 'FINISHED')", new String[] { zDataSourceCode, zTripID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                niet_af = true;
            }
            else
                niet_af = false;
        }
        catch (Exception e)
        {
            niet_af = false;
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan tripaction niet lezen");
        } // try
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        onDemandContentProvider.release();

        return(niet_af);
    }

    /**
     * Returns true when a tripaction of the same trip other than the row with _id actionID is
     * STARTED. A failed query returns false.
     */
    public boolean hasOtherStartedTripAction(String zDataSourceCode, String zTripID, long actionID)
    {
        boolean gestart = true;
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(
                MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        Cursor cursor = null;
        try
        {
            // actionID is formatted from a long, so only digits and a sign end up in the SQL text.
            // The other values go in as bound arguments.
            cursor = onDemandContentProvider.query(myUri, null, "datasourcecode = ? AND _id <> " + Long.toString(actionID) + " AND tripid = ? AND planstatus = 'STARTED'", new String[] { zDataSourceCode, zTripID }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                gestart = true;
            }
            else
                gestart = false;
        }
        catch (Exception e)
        {
            gestart = false;
            writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: Kan tripaction niet lezen");
        } // try
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        onDemandContentProvider.release();

        return(gestart);
    }

    /**
     * Sets tripstatus on every trip row matching datasourcecode and tripid. If no row matches,
     * nothing changes, and no count is returned.
     */
    public void updateTripStatus(ContentProviderClient onDemandContentProvider, String zDataSourceCode, String zTripID, String zTripStatus)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        ContentValues values = null;
        values = new ContentValues();
        values.put("tripstatus", zTripStatus);
        try
        {
            onDemandContentProvider.update(myUri, values, "datasourcecode = ? AND tripid = ?", new String[] { zDataSourceCode, zTripID });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Sets planstatus on the tripaction rows matching all three keys. A RemoteException is printed
     * and the call returns normally.
     */
    public void updateTripActionStatus(ContentProviderClient onDemandContentProvider, String zDataSourceCode, String zTripID, String zTripActionID, String zActionStatus)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("planstatus", zActionStatus);
        try
        {
            onDemandContentProvider.update(myUri, values, "datasourcecode = ? AND tripid = ? AND tripactionid = ?", new String[] { zDataSourceCode, zTripID, zTripActionID });
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Repoints every tripaction that refers to oldActLogID so it refers to newActLogID instead,
     * which can be more than one row. oldActLogID must not be null, since Long.toString unboxes
     * it.
     */
    public void updateTripActionActLogID(ContentProviderClient onDemandContentProvider, Long oldActLogID, Long newActLogID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("actlogid", newActLogID);
        try
        {
            onDemandContentProvider.update(myUri, values, "actlogid = " + Long.toString(oldActLogID), null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Copies the trip fields from TripInfoHolder onto the trip row with _id myID, so the holder
     * must be filled before the call. A null field is written as NULL, not skipped.
     */
    public void updateTrip(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        ContentValues values = null;
        values = new ContentValues();
        values.put("principaldatasourcecode", TripInfoHolder.PrincipalDataSourceCode );
        values.put("principalcode", TripInfoHolder.PrincipalCode);
        values.put("principalname", TripInfoHolder.PrincipalName);
        values.put("principaladdress", TripInfoHolder.PrincipalAddress);
        values.put("principalplace", TripInfoHolder.PrincipalPlace);
        values.put("tripinfo", TripInfoHolder.TripInfo);
        values.put("description", TripInfoHolder.Description);
        values.put("plandate", TripInfoHolder.PlanDate);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(myID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Writes TripActionInfoHolder onto the tripaction row with _id myID and links it to
     * ActivityInfoHolder.ID.
     */
    public void updateTripAction(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        //actlogid linken
        storeActLogData();

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        ContentValues values = null;
        values = new ContentValues();
        values.put("principaldatasourcecode", TripActionInfoHolder.PrincipalDataSourceCode );
        values.put("principalcode", TripActionInfoHolder.PrincipalCode);
        values.put("principalname", TripActionInfoHolder.PrincipalName);
        values.put("principaladdress", TripActionInfoHolder.PrincipalAddress);
        values.put("principalplace", TripActionInfoHolder.PrincipalPlace);
        values.put("loadunloadinfo", TripActionInfoHolder.LoadUnloadInfo);
        values.put("planstatus", TripActionInfoHolder.PlanStatus);
        // ActivityInfoHolder.ID is read only after storeActLogData above has run, so whatever ID
        // that call leaves in the holder is the one linked here. Moving this read before that call
        // would link the previous value.
        values.put("actlogid",ActivityInfoHolder.ID);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(myID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Writes the holder's name, address and place to the pdaprincipal row with the holder's own
     * ID. Address goes into the address1 column.
     */
    public void updatePDAPrincipal()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");
        ContentValues values = null;
        values = new ContentValues();
        values.put("name", PDAPrincipalInfoHolder.Name);
        values.put("address1", PDAPrincipalInfoHolder.Address);
        values.put("place", PDAPrincipalInfoHolder.Place);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(PDAPrincipalInfoHolder.ID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    /**
     * Writes description and license plate to the pdatrailer row with PDATrailerInfoHolder.ID.
     * Deleting or replacing that row first makes this update match nothing.
     */
    public void updatePDATrailer()
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");
        ContentValues values = null;
        values = new ContentValues();
        values.put("description", PDATrailerInfoHolder.Description);
        values.put("licenseplate", PDATrailerInfoHolder.LicensePlate);

        try
        {
            onDemandContentProvider.update(Uri.withAppendedPath(myUri, Long.toString(PDATrailerInfoHolder.ID)), values, null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    /**
     * Deletes by _id in the URI path. A missing id deletes nothing and raises no error here.
     */
    public void deletePDAPrincipal(Long myID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdaprincipal");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    public void deletePDATrailer(Long myID)
    {
        ContentProviderClient onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdatrailer");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        onDemandContentProvider.release();
    }

    /**
     * Deletes only the trip row itself. Any tripaction rows of that trip are not touched by this
     * call.
     */
    public void deleteTrip(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/trip");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

    /**
     * Deletes one tripaction by _id. A client passed in by the caller is left open for the caller
     * to release.
     */
    public void deleteTripAction(ContentProviderClient onDemandContentProvider, Long myID)
    {
        boolean onDemand = false;
        if (onDemandContentProvider == null)
        {
            onDemand = true;
            onDemandContentProvider = this.getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        }

        Uri myUri = Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/tripaction");
        try
        {
            onDemandContentProvider.delete(Uri.withAppendedPath(myUri, Long.toString(myID)), null, null);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        if(onDemand == true)
        {
            onDemandContentProvider.release();
        }
    }

}
