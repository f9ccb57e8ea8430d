/*
 * Keeps an Android EditText showing a formatted number with its unit, and copies the parsed value
 * into a static field of MoRE chosen by a field key. For each edit, onTextChanged runs first and
 * records whether the text holds a decimal separator and how many zeros end the fraction.
 * afterTextChanged then strips grouping separators and the unit, parses, rounds or truncates, and
 * stores the value. It also rewrites the text and moves the cursor. The key picks the patterns in
 * the constructor and the branch taken in every switch.
 */
package adlog.moreframework;

import adlog.more.transport.MoRE;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class MoRENumberTextWatcher implements TextWatcher {

    /**
     * The watched field; afterTextChanged reads, rewrites and repositions the cursor in it
     * directly rather than only through the Editable it is passed.
     */
    private final EditText et;
    /**
     * Pattern used while the user has typed a decimal separator; the constructor makes it always
     * show the separator, so formatting 12 gives "12." and a just-typed separator survives the
     * rewrite.
     */
    private final DecimalFormat df;
    /**
     * Pattern used when no separator was typed, with fixed minimum digits: "###.000" shows three
     * decimals, "#,###.00" shows two, and the integer patterns end in 0 so a value of 0 shows as
     * "0".
     */
    public final DecimalFormat dfnd;
    /**
     * Set by onTextChanged when the text holds the locale decimal separator; afterTextChanged uses
     * it to choose between df plus restored zeros and dfnd.
     */
    private boolean hasFractionalPart;
    /**
     * Zeros at the end of the typed fraction, which formatting would drop; onTextChanged resets it
     * to 0, and the append loop in afterTextChanged counts it down to -1, which the cursor code
     * later reads as a sign that the fractional branch ran.
     */
    private int trailingZeroCount;
    /**
     * Key naming the value; selects the patterns, the unit text, the rounding and which MoRE field
     * is written.
     */
    private String field;

    /**
     * Precondition: field must match one of the case labels below, since for any other key df
     * stays null when setDecimalSeparatorAlwaysShown is called on it.
     */
    public MoRENumberTextWatcher(EditText editText, String field) {
        this.field = field;

        DecimalFormat df = null;
        DecimalFormat dfnd = null;

        // Grouping and decimal separators come from the default locale, because these
        // DecimalFormat constructors take only a pattern.
        switch (this.field) {
            case "VOLUMEM3":
                df = new DecimalFormat("###.###");
                dfnd = new DecimalFormat("###.000");
                break;

            case "TOLKOSTEN":
                df = new DecimalFormat("#,###.##");
                dfnd = new DecimalFormat("#,###.00");
                break;

            case "GEWICHT":
                df = new DecimalFormat("##,###");
                dfnd = new DecimalFormat("##,##0");
                break;

            case "KMSTAND":
            case "KMSTANDSTART":
            case "KMSTANDEIND":
                df = new DecimalFormat("##,###,###");
                dfnd = new DecimalFormat("##,###,##0");
                break;

            case "TREKKERLITERSDIESEL":
            case "TREKKERLITERSADBLUE":
            case "KOELERLITERSDIESEL":
            case "KRAANLITERSDIESEL":
                df = new DecimalFormat("##,###");
                dfnd = new DecimalFormat("##,##0");
                break;
        }

        this.df = df;
        this.df.setDecimalSeparatorAlwaysShown(true);
        this.dfnd = dfnd;

        this.et = editText;
        hasFractionalPart = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detached so the setText and setSelection calls below do not run this watcher again for
        // its own rewrites.
        et.removeTextChangedListener(this);

        // Empty text has no number to parse, so the ParseException catch below stores 0.
        if (s != null) {

            try {
                int inilen, endlen;
                // Length of the text as the user left it, before the rewrite; compared with the
                // final length to shift the cursor.
                inilen = et.getText().length();

                String v = null;
                // Removes grouping separators and the unit so parse sees only digits and the
                // decimal separator, e.g. "1,234 km" becomes "1234" when the grouping separator is
                // a comma.
                switch (field) {
                    case "VOLUMEM3":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace(" m3", "");
                        break;
                    case "TOLKOSTEN":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace("\u20AC", "");
                        break;
                    case "GEWICHT":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace(" bwf/kg", "");
                        break;
                    case "KMSTAND":
                    case "KMSTANDSTART":
                    case "KMSTANDEIND":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace(" km", "");
                        break;
                    case "TREKKERLITERSDIESEL":
                    case "KOELERLITERSDIESEL":
                    case "KRAANLITERSDIESEL":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace(" diesel", "");
                        break;
                    case "TREKKERLITERSADBLUE":
                        v = s.toString().replace(String.valueOf(df.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .replace(" adblue", "");
                        break;
                }

                // DecimalFormat.parse reads a number from the start of the string and throws
                // ParseException if none is there.
                Number n = df.parse(v);
                switch (field) {
                    case "VOLUMEM3":
                        // Keeps three decimals, e.g. 1.23456 times 1000 is 1234.56, which rounds
                        // to 1235 and divides back to 1.235.
                        n = Math.round(n.doubleValue() * 1000.0) / 1000.0;
                        MoRE.VolumeM3 = n.doubleValue();
                        break;
                    case "TOLKOSTEN":
                        // Keeps two decimals, e.g. 4.567 becomes 4.57.
                        n = Math.round(n.doubleValue() * 100.0) / 100.0;
                        MoRE.TolKosten = n.doubleValue();
                        break;
                    case "GEWICHT":
                        // intValue drops any fraction here and for the other integer keys, e.g.
                        // 123.9 is stored as 123.
                        MoRE.Gewicht = n.intValue();
                        break;
                    case "KMSTAND":
                        MoRE.KMStand = n.intValue();
                        break;
                    case "KMSTANDSTART":
                        MoRE.KMStandStart = n.intValue();
                        break;
                    case "KMSTANDEIND":
                        MoRE.KMStandEind = n.intValue();
                        break;
                    case "TREKKERLITERSDIESEL":
                        MoRE.LitersTrekkerDiesel = n.intValue();
                        break;
                    case "TREKKERLITERSADBLUE":
                        MoRE.LitersTrekkerAdBlue = n.intValue();
                        break;
                    case "KOELERLITERSDIESEL":
                        MoRE.LitersKoelerDiesel = n.intValue();
                        break;
                    case "KRAANLITERSDIESEL":
                        MoRE.LitersKraanDiesel = n.intValue();
                        break;
                }

                // Cursor position in the edited text, shifted below by the length change.
                int cp = et.getSelectionStart();
                if (hasFractionalPart) {
                    StringBuilder trailingZeros = new StringBuilder();
                    // Restores the zeros df.format drops: typed "1.50 m3" parses to 1.5, formats
                    // as "1.5" and gets its one zero back as "1.50"; the post-decrement leaves
                    // trailingZeroCount at -1.
                    while (trailingZeroCount-- > 0)
                        trailingZeros.append('0');
                    switch (field) {
                        case "VOLUMEM3":
                            et.setText((df.format(MoRE.VolumeM3)) + trailingZeros.toString());
                            break;
                        case "TOLKOSTEN":
                            et.setText((df.format(MoRE.TolKosten)) + trailingZeros.toString());
                            break;
                        case "GEWICHT":
                            et.setText((df.format(MoRE.Gewicht)) + trailingZeros.toString());
                            break;
                        case "KMSTAND":
                            et.setText((df.format(MoRE.KMStand)) + trailingZeros.toString());
                            break;
                        case "KMSTANDSTART":
                            et.setText((df.format(MoRE.KMStandStart)) + trailingZeros.toString());
                            break;
                        case "KMSTANDEIND":
                            et.setText((df.format(MoRE.KMStandEind)) + trailingZeros.toString());
                            break;
                        case "TREKKERLITERSDIESEL":
                            et.setText((df.format(MoRE.LitersTrekkerDiesel)) + trailingZeros.toString());
                            break;
                        case "TREKKERLITERSADBLUE":
                            et.setText((df.format(MoRE.LitersTrekkerAdBlue)) + trailingZeros.toString());
                            break;
                        case "KOELERLITERSDIESEL":
                            et.setText((df.format(MoRE.LitersKoelerDiesel)) + trailingZeros.toString());
                            break;
                        case "KRAANLITERSDIESEL":
                            et.setText((df.format(MoRE.LitersKraanDiesel)) + trailingZeros.toString());
                            break;
                    }
                } else {
                    // Without a typed separator the fixed-digit pattern is used, e.g. a volume of
                    // 12 shows as "12.000" and a toll of 12 as "12.00".
                    switch (field) {
                        case "VOLUMEM3":
                            et.setText(dfnd.format(MoRE.VolumeM3));
                            break;
                        case "TOLKOSTEN":
                            et.setText(dfnd.format(MoRE.TolKosten));
                            break;
                        case "GEWICHT":
                            et.setText(dfnd.format(MoRE.Gewicht));
                            break;
                        case "KMSTAND":
                            et.setText(dfnd.format(MoRE.KMStand));
                            break;
                        case "KMSTANDSTART":
                            et.setText(dfnd.format(MoRE.KMStandStart));
                            break;
                        case "KMSTANDEIND":
                            et.setText(dfnd.format(MoRE.KMStandEind));
                            break;
                        case "TREKKERLITERSDIESEL":
                            et.setText(dfnd.format(MoRE.LitersTrekkerDiesel));
                            break;
                        case "TREKKERLITERSADBLUE":
                            et.setText(dfnd.format(MoRE.LitersTrekkerAdBlue));
                            break;
                        case "KOELERLITERSDIESEL":
                            et.setText(dfnd.format(MoRE.LitersKoelerDiesel));
                            break;
                        case "KRAANLITERSDIESEL":
                            et.setText(dfnd.format(MoRE.LitersKraanDiesel));
                            break;
                    }
                }

                // Puts back the unit stripped before parsing, as a suffix or, for the toll, a
                // euro-sign prefix; this second setText is also not seen by this watcher while it
                // is detached.
                switch (field) {
                    case "VOLUMEM3":
                        et.setText(et.getText().toString().concat(" m3"));
                        break;
                    case "TOLKOSTEN":
                        et.setText("\u20AC" + (et.getText().toString()));
                        break;
                    case "GEWICHT":
                        et.setText(et.getText().toString().concat(" bwf/kg"));
                        break;
                    case "KMSTAND":
                    case "KMSTANDSTART":
                    case "KMSTANDEIND":
                        et.setText(et.getText().toString().concat(" km"));
                        break;
                    case "TREKKERLITERSDIESEL":
                    case "KOELERLITERSDIESEL":
                    case "KRAANLITERSDIESEL":
                        et.setText(et.getText().toString().concat(" diesel"));
                        break;
                    case "TREKKERLITERSADBLUE":
                        et.setText(et.getText().toString().concat(" adblue"));
                        break;
                }

                endlen = et.getText().length();
                // Moves the cursor by the growth of the text: typing 4 into "123 km" gives "1234
                // km" with the cursor at 4, the rewrite "1,234 km" is one longer, so the cursor
                // goes to 5, still just after the 4.
                int sel = (cp + (endlen - inilen));
                if (sel > 0 && sel < et.getText().length()) {
                    et.setSelection(sel);
                } else if (trailingZeroCount > -1) {
                    switch (field) {
                        case "VOLUMEM3":
                            et.setSelection(et.getText().length() - 7);
                            break;
                        case "TOLKOSTEN":
                            et.setSelection(et.getText().length() - 3);
                            break;
                        case "GEWICHT":
                            et.setSelection(et.getText().length() - 7);
                            break;
                        case "KMSTAND":
                        case "KMSTANDSTART":
                        case "KMSTANDEIND":
                            et.setSelection(et.getText().length() - 3);
                            break;
                        case "TREKKERLITERSDIESEL":
                        case "TREKKERLITERSADBLUE":
                        case "KOELERLITERSDIESEL":
                        case "KRAANLITERSDIESEL":
                            et.setSelection(et.getText().length() - 7);
                            break;
                    }
                } else
                    et.setSelection(et.getText().length());
            } catch (NumberFormatException nfe) {
                // A failed conversion stores 0 for the key and leaves the text and cursor as the
                // user typed them.
                nfe.printStackTrace();
                switch (field) {
                    case "VOLUMEM3":
                        MoRE.VolumeM3 = 0.0;
                        break;
                    case "TOLKOSTEN":
                        MoRE.TolKosten = 0.0;
                        break;
                    case "GEWICHT":
                        MoRE.Gewicht = 0;
                        break;
                    case "KMSTAND":
                        MoRE.KMStand = 0;
                        break;
                    case "KMSTANDSTART":
                        MoRE.KMStandStart = 0;
                        break;
                    case "KMSTANDEIND":
                        MoRE.KMStandEind = 0;
                        break;
                    case "TREKKERLITERSDIESEL":
                        MoRE.LitersTrekkerDiesel = 0;
                        break;
                    case "TREKKERLITERSADBLUE":
                        MoRE.LitersTrekkerAdBlue = 0;
                        break;
                    case "KOELERLITERSDIESEL":
                        MoRE.LitersKoelerDiesel = 0;
                        break;
                    case "KRAANLITERSDIESEL":
                        MoRE.LitersKraanDiesel = 0;
                        break;
                }
            } catch (ParseException pe) {
                // Handled like the number format case: the value becomes 0 while the unparsable
                // text stays on screen unchanged.
                pe.printStackTrace();
                switch (field) {
                    case "VOLUMEM3":
                        MoRE.VolumeM3 = 0.0;
                        break;
                    case "TOLKOSTEN":
                        MoRE.TolKosten = 0.0;
                        break;
                    case "GEWICHT":
                        MoRE.Gewicht = 0;
                        break;
                    case "KMSTAND":
                        MoRE.KMStand = 0;
                        break;
                    case "KMSTANDSTART":
                        MoRE.KMStandStart = 0;
                        break;
                    case "KMSTANDEIND":
                        MoRE.KMStandEind = 0;
                        break;
                    case "TREKKERLITERSDIESEL":
                        MoRE.LitersTrekkerDiesel = 0;
                        break;
                    case "TREKKERLITERSADBLUE":
                        MoRE.LitersTrekkerAdBlue = 0;
                        break;
                    case "KOELERLITERSDIESEL":
                        MoRE.LitersKoelerDiesel = 0;
                        break;
                    case "KRAANLITERSDIESEL":
                        MoRE.LitersKraanDiesel = 0;
                        break;
                }
            }
        }

        // Reattached after the normal path and after either catch, so the next user edit is
        // watched again.
        et.addTextChangedListener(this);
    }

    /**
     * Nothing is needed before the change; Android calls onTextChanged after this and before
     * afterTextChanged, and all state is gathered there.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
// nothing to do here...
    }

    /**
     * Runs before afterTextChanged for the same edit and sets the two fields it reads; it sees the
     * text with the user's change but, because the watcher is detached while rewriting, never the
     * reformatted text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String sequence = s.toString();
        // Index of the locale decimal separator, or -1 if none was typed.
        int i = sequence.indexOf(String.valueOf(df.getDecimalFormatSymbols().getDecimalSeparator()));
        int valid = 0;
        // valid marks the end of the number part, leaving out the unit so its characters, such as
        // the 3 in " m3", are not counted: 3 for " m3" and " km", 7 for " bwf/kg", " diesel" and "
        // adblue", and nothing for the toll's prefix; "1.50 m3" has length 7, so indices up to 3
        // are scanned.
        switch (field) {
            case "VOLUMEM3":
                valid = (s.length() - 3);
                break;
            case "TOLKOSTEN":
                valid = (s.length());
                break;
            case "GEWICHT":
                valid = (s.length() - 7);
                break;
            case "KMSTAND":
            case "KMSTANDSTART":
            case "KMSTANDEIND":
                valid = (s.length() - 3);
                break;
            case "TREKKERLITERSDIESEL":
            case "TREKKERLITERSADBLUE":
            case "KOELERLITERSDIESEL":
            case "KRAANLITERSDIESEL":
                valid = (s.length() - 7);
                break;
        }
        trailingZeroCount = 0;
        if (i > -1) {
            for (int ii = (i + 1); ii < valid; ii++) { // Only count trailing zeros if they are truly trailing zeros, and not if they are trailing e.g. "0010"
                if (s.charAt(ii) == '0')
                    trailingZeroCount++;
                else
                    trailingZeroCount = 0; // Reset the count if 0's are interspaced with other digits
            }
            // Set for any typed separator, also under the integer-only keys, so afterTextChanged
            // then formats with df there as well.
            hasFractionalPart = true;
        } else {
            hasFractionalPart = false;
        }
    }

}
