package adlog.more.transport;

import adlog.more.transport.data.MoREContentProvider;
import adlog.moreframework.util.FileUtil;
import android.app.Application;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class MoRE extends Application {

    /**
     * These stay null until getScreenItemsInfo has loaded their screen, so readers must handle
     * null. Being static, they are shared by every user of the class and always hold the most
     * recent load.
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
    public static ScreenItemInfo screenItemLaden_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemLaden_KOPIEERVORIGE = null;
    public static ScreenItemInfo screenItemLaden_VASTEPLAATS_LOOKUP = null;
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
    public static ScreenItemInfo screenItemLossen_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemlossen_KOPIEERVORIGE = null;
    public static ScreenItemInfo screenItemLossen_VASTEPLAATS_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAF_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_OPLEGGERAAN_LOOKUP = null;
    public static ScreenItemInfo screenItemOmkoppelen_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemPauze_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemDocumentScan_ORDERNUMMER_TEXT = null;
    public static ScreenItemInfo screenItemEindeDienst_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemEindeDienst_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemEindeDienst_VRAAGOVERNACHTING = null;
    public static ScreenItemInfo screenItemTanken_KMSTAND_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_TREKKERLITERSADBLUE_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KOELERLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_KRAANLITERSDIESEL_NUMBER = null;
    public static ScreenItemInfo screenItemTanken_GEKOPPELDEOPLEGGER_TEXT = null;
    public static ScreenItemInfo screenItemTanken_TANKSTATION_LOOKUP = null;
    public static ScreenItemInfo screenItemTanken_AANPASSENTIJDENTOESTAAN = null;
    public static ScreenItemInfo screenItemOverig_OPMERKING_EDITOR = null;
    public static ScreenItemInfo screenItemOverig_AANPASSENTIJDENTOESTAAN = null;

    /**
     * Returns a fresh object on every call, never null. ScreenCode and ItemCode are set even when
     * no row matches. The provider client is released before returning.
     */
    public final ScreenItemInfo getScreenItemInfo(String screenCode, String itemCode) {
        final ContentProviderClient mloCPClient =
                getContentResolver().acquireContentProviderClient(MoREContentProvider.AUTHORITY);
        final Uri moUri =
                Uri.parse("content://" + MoREContentProvider.AUTHORITY + "/pdascreenitem");
        Cursor moCursor = null;
        final ScreenItemInfo mloScreenItemInfo = new ScreenItemInfo();
        mloScreenItemInfo.ScreenCode = screenCode;
        mloScreenItemInfo.ItemCode = itemCode;
        // Any failure here is swallowed, including a query error or a missing column
        // (getColumnIndex gives -1 and the read throws). The caller then gets the defaults plus
        // any fields read before the failure, and cannot tell that apart from a real row.
        try {
            final String[] loSelArgs = {screenCode, itemCode};
            moCursor =
                    mloCPClient.query(
                            moUri,
                            null,
                            "screencode = ? AND itemcode = ?",
                            loSelArgs,
                            null);
            // With no matching row the item keeps the ScreenItemInfo defaults: hidden, optional,
            // no default value, and InputType "", which getInputType maps to 0. If several rows
            // match, only the first is used.
            if (moCursor != null && moCursor.getCount() > 0) {
                moCursor.moveToFirst();
                // A flag counts as set only when the column holds exactly 1. Any other number
                // gives false.
                mloScreenItemInfo.Visible = moCursor.getInt(moCursor.getColumnIndex("visible")) == 1;
                mloScreenItemInfo.Mandatory =
                        moCursor.getInt(moCursor.getColumnIndex("mandatory")) == 1;
                mloScreenItemInfo.SetDefaultScreenValue =
                        moCursor.getInt(moCursor.getColumnIndex("setdefaultscreenvalue")) == 1;
                // A NULL column makes getString return null, which replaces the "" default. A null
                // InputType makes getInputType throw.
                mloScreenItemInfo.DefaultScreenValue =
                        moCursor.getString(moCursor.getColumnIndex("defaultscreenvalue"));
                mloScreenItemInfo.IncludeInCopy =
                        moCursor.getInt(moCursor.getColumnIndex("includeincopy")) == 1;
                mloScreenItemInfo.InputType =
                        moCursor.getString(moCursor.getColumnIndex("inputtype"));
                mloScreenItemInfo.AllowTimeAdjustment = moCursor.getInt(moCursor.getColumnIndex("allowtimeadjustment")) == 1;
                mloScreenItemInfo.QuestionOnFinish = moCursor.getInt(moCursor.getColumnIndex("questiononfinish")) == 1;
                moCursor.close();
            }
        } catch (final Exception ignored) {

        }
        // This close covers the case where the query or a column read threw before the close
        // inside the try was reached.
        if (moCursor != null)
            moCursor.close();
        mloCPClient.release();
        return mloScreenItemInfo;
    }

    /**
     * Matching is exact and case-sensitive. Unknown codes, including "", give 0
     * (InputType.TYPE_NULL). A null code throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static final int getInputType(final String asInputType) {
        // Unknown input types map to 0
        int mlnInputTypeValue = 0;
        switch (asInputType) {
            case "TEXT":
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT;
                break;
            case "TEXTCAPCHARACTERS":
                // Example: TYPE_CLASS_TEXT 0x1 | TYPE_TEXT_FLAG_CAP_CHARACTERS 0x1000 = 0x1001.
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case "TEXTPASSWORD":
                // Example: TYPE_CLASS_TEXT 0x1 | TYPE_TEXT_VARIATION_PASSWORD 0x80 = 0x81.
                mlnInputTypeValue = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case "NUMBER":
                mlnInputTypeValue = InputType.TYPE_CLASS_NUMBER;
                break;
            case "NUMBERPASSWORD":
                // Example: TYPE_CLASS_NUMBER 0x2 | TYPE_NUMBER_VARIATION_PASSWORD 0x10 = 0x12.
                mlnInputTypeValue = InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
        }
        return mlnInputTypeValue;
    }

    /**
     * Loads each item of one screen with a separate provider query and stores it in the static
     * fields, replacing the previous objects. An unknown screen code changes nothing, and a null
     * code throws NullPointerException. Field names and item codes do not always match:
     * VOLUMEM3_NUMBER lands in the _AMOUNT field, KOPIEERENITEMS_BUTTONS in _KOPIEERVORIGE, and
     * the time-adjustment items carry the _AUTH suffix. The item code string is what has to match
     * the pdascreenitem table.
     */
    public void getScreenItemsInfo(final String aosScreenCode) {
        switch (aosScreenCode) {
            case "AANMELDEN":
                screenItemAanmelden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("AANMELDEN", "OPLEGGER_LOOKUP");
                break;
            case "LADEN":
                screenItemLaden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("LADEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLaden_OPDRACHTGEVER_LOOKUP =
                        getScreenItemInfo("LADEN", "OPDRACHTGEVER_LOOKUP");
                screenItemLaden_PLAATS_TEXT =
                        getScreenItemInfo("LADEN", "PLAATS_TEXT");
                screenItemLaden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("LADEN", "OPLEGGER_LOOKUP");
                screenItemLaden_KMSTAND_NUMBER =
                        getScreenItemInfo("LADEN", "KMSTAND_NUMBER");
                screenItemLaden_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("LADEN", "TOLKOSTEN_AMOUNT");
                screenItemLaden_GEWICHT_NUMBER =
                        getScreenItemInfo("LADEN", "GEWICHT_NUMBER");
                screenItemLaden_BONNUMMER_TEXT =
                        getScreenItemInfo("LADEN", "BONNUMMER_TEXT");
                screenItemLaden_LAADOPMERKING_EDITOR =
                        getScreenItemInfo("LADEN", "LAADOPMERKING_EDITOR");
                screenItemLaden_LOCATIENAAM_TEXT =
                        getScreenItemInfo("LADEN", "LOCATIENAAM_TEXT");
                screenItemLaden_VOLUMEM3_AMOUNT =
                        getScreenItemInfo("LADEN", "VOLUMEM3_NUMBER");
                screenItemLaden_KOPIEERVORIGE =
                        getScreenItemInfo("LADEN", "KOPIEERENITEMS_BUTTONS");
                screenItemLaden_VASTEPLAATS_LOOKUP =
                        getScreenItemInfo("LADEN", "VASTEPLAATS_LOOKUP");
                break;
            case "LOSSEN":
                screenItemLossen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("LOSSEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLossen_OPDRACHTGEVER_LOOKUP =
                        getScreenItemInfo("LOSSEN", "OPDRACHTGEVER_LOOKUP");
                screenItemLossen_PLAATS_TEXT =
                        getScreenItemInfo("LOSSEN", "PLAATS_TEXT");
                screenItemLossen_OPLEGGER_LOOKUP =
                        getScreenItemInfo("LOSSEN", "OPLEGGER_LOOKUP");
                screenItemLossen_KMSTAND_NUMBER =
                        getScreenItemInfo("LOSSEN", "KMSTAND_NUMBER");
                screenItemLossen_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("LOSSEN", "TOLKOSTEN_AMOUNT");
                screenItemLossen_GEWICHT_NUMBER =
                        getScreenItemInfo("LOSSEN", "GEWICHT_NUMBER");
                screenItemLossen_BONNUMMER_TEXT =
                        getScreenItemInfo("LOSSEN", "BONNUMMER_TEXT");
                screenItemLossen_LOSOPMERKING_EDITOR =
                        getScreenItemInfo("LOSSEN", "LOSOPMERKING_EDITOR");
                screenItemLossen_LOCATIENAAM_TEXT =
                        getScreenItemInfo("LOSSEN", "LOCATIENAAM_TEXT");
                screenItemLossen_VOLUMEM3_AMOUNT =
                        getScreenItemInfo("LOSSEN", "VOLUMEM3_NUMBER");
                screenItemlossen_KOPIEERVORIGE =
                        getScreenItemInfo("LOSSEN", "KOPIEERENITEMS_BUTTONS");
                screenItemLossen_VASTEPLAATS_LOOKUP =
                        getScreenItemInfo("LOSSEN", "VASTEPLAATS_LOOKUP");
                break;
            case "OMKOPPELEN":
                screenItemOmkoppelen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("OMKOPPELEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemOmkoppelen_OPLEGGERAF_LOOKUP =
                        getScreenItemInfo("OMKOPPELEN", "OPLEGGERAFKOPPELEN_LOOKUP");
                screenItemOmkoppelen_OPLEGGERAAN_LOOKUP =
                        getScreenItemInfo("OMKOPPELEN", "OPLEGGERAANKOPPELEN_LOOKUP");
                screenItemOmkoppelen_KMSTAND_NUMBER =
                        getScreenItemInfo("OMKOPPELEN", "KMSTAND_NUMBER");
                screenItemOmkoppelen_OMKOPPELENOPMERKING_EDITOR =
                        getScreenItemInfo("OMKOPPELEN", "OMKOPPELENOPMERKING_EDITOR");
                break;
            case "PAUZE":
                screenItemPauze_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("PAUZE", "AANPASSENTIJDENTOESTAAN_AUTH");
                break;
            case "DOCUMENTSCAN":
                screenItemDocumentScan_ORDERNUMMER_TEXT =
                        getScreenItemInfo("DOCUMENTSCAN", "ORDERNUMMER_TEXT");
                break;
            case "EINDEDIENST":
                screenItemEindeDienst_KMSTAND_NUMBER =
                        getScreenItemInfo("EINDEDIENST", "KMSTAND_NUMBER");
                screenItemEindeDienst_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("EINDEDIENST", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemEindeDienst_VRAAGOVERNACHTING =
                        getScreenItemInfo("EINDEDIENST", "OVERNACHTING_QUESTION");
                break;
            case "TANKEN":
                screenItemTanken_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("TANKEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemTanken_KMSTAND_NUMBER =
                        getScreenItemInfo("TANKEN", "KMSTAND_NUMBER");
                screenItemTanken_TREKKERLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "TREKKERLITERSDIESEL_NUMBER");
                screenItemTanken_TREKKERLITERSADBLUE_NUMBER =
                        getScreenItemInfo("TANKEN", "TREKKERLITERSADBLUE_NUMBER");
                screenItemTanken_KOELERLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "KOELERLITERSDIESEL_NUMBER");
                screenItemTanken_KRAANLITERSDIESEL_NUMBER =
                        getScreenItemInfo("TANKEN", "KRAANLITERSDIESEL_NUMBER");
                screenItemTanken_GEKOPPELDEOPLEGGER_TEXT =
                        getScreenItemInfo("TANKEN", "GEKOPPELDEOPLEGGER_TEXT");
                screenItemTanken_TANKSTATION_LOOKUP =
                        getScreenItemInfo("TANKEN", "TANKSTATION_LOOKUP");
                break;
            case "TOLKOSTEN":
                screenItemTolkosten_BONNUMMER_TEXT =
                        getScreenItemInfo("TOLKOSTEN", "BONNUMMER_TEXT");
                screenItemTolkosten_BONNUMMER_LOOKUP =
                        getScreenItemInfo("TOLKOSTEN", "BONNUMMER_LOOKUP");
                screenItemTolkosten_OPMERKING_EDITOR =
                        getScreenItemInfo("TOLKOSTEN", "OPMERKING_EDITOR");
                break;
            case "OVERIG":
                screenItemOverig_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("OVERIG", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemOverig_OPMERKING_EDITOR =
                        getScreenItemInfo("OVERIG", "OPMERKING_EDITOR");
                break;
            case "RIJDEN":
                screenItemRijden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RIJDEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                break;
            case "BEGINDIENST":
                screenItemBeginDienst_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("BEGINDIENST", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemBeginDienst_KMSTAND_NUMBER =
                        getScreenItemInfo("BEGINDIENST", "KMSTAND_NUMBER");
                break;
            // RITACTIELADEN writes into the same screenItemLaden_ fields as LADEN but refreshes
            // only seven of them. The others keep whatever an earlier LADEN load left, or stay
            // null if LADEN was never loaded. The result therefore depends on which screen code
            // was loaded last.
            case "RITACTIELADEN":
                screenItemLaden_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RITACTIELADEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLaden_OPLEGGER_LOOKUP =
                        getScreenItemInfo("RITACTIELADEN", "OPLEGGER_LOOKUP");
                screenItemLaden_KMSTAND_NUMBER =
                        getScreenItemInfo("RITACTIELADEN", "KMSTAND_NUMBER");
                screenItemLaden_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("RITACTIELADEN", "TOLKOSTEN_AMOUNT");
                screenItemLaden_GEWICHT_NUMBER =
                        getScreenItemInfo("RITACTIELADEN", "GEWICHT_NUMBER");
                screenItemLaden_BONNUMMER_TEXT =
                        getScreenItemInfo("RITACTIELADEN", "BONNUMMER_TEXT");
                screenItemLaden_LAADOPMERKING_EDITOR =
                        getScreenItemInfo("RITACTIELADEN", "LAADOPMERKING_EDITOR");
                break;
            // The same holds for RITACTIELOSSEN and the screenItemLossen_ fields. Six of them are
            // left untouched and may still hold LOSSEN settings or null.
            case "RITACTIELOSSEN":
                screenItemLossen_AANPASSENTIJDENTOESTAAN =
                        getScreenItemInfo("RITACTIELOSSEN", "AANPASSENTIJDENTOESTAAN_AUTH");
                screenItemLossen_OPLEGGER_LOOKUP =
                        getScreenItemInfo("RITACTIELOSSEN", "OPLEGGER_LOOKUP");
                screenItemLossen_KMSTAND_NUMBER =
                        getScreenItemInfo("RITACTIELOSSEN", "KMSTAND_NUMBER");
                screenItemLossen_TOLKOSTEN_AMOUNT =
                        getScreenItemInfo("RITACTIELOSSEN", "TOLKOSTEN_AMOUNT");
                screenItemLossen_GEWICHT_NUMBER =
                        getScreenItemInfo("RITACTIELOSSEN", "GEWICHT_NUMBER");
                screenItemLossen_BONNUMMER_TEXT =
                        getScreenItemInfo("RITACTIELOSSEN", "BONNUMMER_TEXT");
                screenItemLossen_LOSOPMERKING_EDITOR =
                        getScreenItemInfo("RITACTIELOSSEN", "LOSOPMERKING_EDITOR");
                break;
        }
    }

    /**
     * Synchronized on the class, so a write never interleaves with readAppDeviceId. The file under
     * db is overwritten (append false) with the id and no line break. Any failure, including a
     * missing db directory, is only logged and the caller is not told.
     */
    public static synchronized void writeAppDeviceId(final String appDeviceId) {
        try {
            final String lsAdLogDirectory = FileUtil.buildExternalDirectoryPath("adlog",
                    "more" + AppId);
            final String lsfAppDeviceFilePath =
                    lsAdLogDirectory + File.separatorChar + "db" + File.separatorChar + AppDeviceFileName;
            final FileWriter loAppDeviceFW = new FileWriter(lsfAppDeviceFilePath, false);
            loAppDeviceFW.write(appDeviceId);
            loAppDeviceFW.close();
        } catch (Exception ex) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet schrijven naar AppDeviceFileName", ex);
        }
    }

    /**
     * Returns only the first line of the file, so an id containing a line break comes back cut at
     * that break. An empty file gives "", while a missing or unreadable file gives null, so
     * callers need to treat the two apart.
     */
    public static synchronized String readAppDeviceId() {
        final String lsAdLogDirectory = FileUtil.buildExternalDirectoryPath("adlog",
                "more" + AppId);
        final String lsfAppDeviceFilePath =
                lsAdLogDirectory + File.separatorChar + "db" + File.separatorChar + AppDeviceFileName;
        try {
            // The reader decodes with the platform default charset, so the id must be written in
            // that same charset to read back unchanged.
            FileInputStream loAppDeviceFS = new FileInputStream(new File(lsfAppDeviceFilePath));
            InputStreamReader loAppDeviceISR = new InputStreamReader(loAppDeviceFS);
            BufferedReader loAppDeviceBR = new BufferedReader(loAppDeviceISR);
            String lsLineText = "";
            StringBuilder loSB = new StringBuilder();
            lsLineText = loAppDeviceBR.readLine();
            if (lsLineText == null) {
                lsLineText = "";
            }
            loAppDeviceFS.close();
            loAppDeviceBR.close();
            return lsLineText;
        } catch (FileNotFoundException fnfe) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet lezen van AppDeviceFileName" + fnfe.getMessage());
            return null;
        } catch (IOException ioe) {
            Log.e(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: ",
                    "Kan niet lezen van AppDeviceFileName " + ioe.getMessage());
            return null;
        }
    }

    /**
     * Plain holder filled by getScreenItemInfo. Its defaults (hidden, optional, flags off, empty
     * strings) are what an item gets when the table has no row for it.
     */
    public static class ScreenItemInfo {
        String ScreenCode = "";
        String ItemCode = "";
        boolean Visible = false;
        boolean Mandatory = false;
        boolean SetDefaultScreenValue = false;
        String DefaultScreenValue = "";
        boolean IncludeInCopy = false;
        String InputType = "";
        boolean AllowTimeAdjustment = false;
        boolean QuestionOnFinish = false;
    }

}
