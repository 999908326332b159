/*
 * Builds the list of alphabet letters for one language from string and color array resources. The
 * two-argument constructor has loadData choose the English or the Arabic arrays. getLettersList
 * then makes one plain AlphabeticalLetter per character, holding an id offset by a per-language
 * start index, the character, its name and its color. The no-argument constructor makes the bare
 * holders used as list entries.
 */
package world.tech.com.namesinpic.model;

import android.content.Context;
import android.content.res.TypedArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import world.tech.com.namesinpic.R;

public class AlphabeticalLetter implements Serializable{
    private static final long serialVersionUID = -222864131214757024L;
    public int id;
    public String alphabeticalLetter;
    public String alphabeticalLetterName;
    public int alphabeticalLetterColor;

    private final String EN_LANG = "en";

    private String[] charactersArr;
    private int charactersCount;
    private int startIndex;
    private int startIndexAr =1;
    /**
     * Arabic ids run from 1 to 28 and English from 29 to 54, so the two ranges never overlap.
     */
    private int startIndexEn = 29;
    private String[] charactersNames;
    private TypedArray colors;
    private List<AlphabeticalLetter> lettersList = null;
    /**
     * These counts, not the array lengths, bound the loop in getLettersList, so each resource
     * array needs at least this many entries.
     */
    private int charactersCountArabic=28 ;
    private int charactersCountEnglish=26;
    private Context context;
    private String language;

    public  AlphabeticalLetter(){
        super();
    }

    public AlphabeticalLetter(Context context, String language){
        super();

        this.context = context;
        this.language = language;
        loadData(this.language, context);
    }

    public void loadData(String language, Context context){

        // Only "en", in any case, selects English; any other language gets the Arabic arrays.
        if (language.equalsIgnoreCase(EN_LANG)) {

            charactersCount = charactersCountEnglish;
            startIndex = startIndexEn;

            charactersArr = context.getResources().getStringArray(R.array.characters_array);
            charactersNames = context.getResources().getStringArray(R.array.characters_name_array);
            colors = context.getResources().obtainTypedArray(R.array.colors_array_en);

        } else {

            charactersCount = charactersCountArabic;
            startIndex = startIndexAr;

            charactersArr = context.getResources().getStringArray(R.array.characters_array_ar);
            charactersNames = context.getResources().getStringArray(R.array.characters_name_array_ar);
            colors = context.getResources().obtainTypedArray(R.array.colors_array_ar);

        }
    }

    public List<AlphabeticalLetter> getLettersList() {

        lettersList = new ArrayList<AlphabeticalLetter>();

        for(int iLetter  = 0 ; iLetter < charactersCount; iLetter++){

            AlphabeticalLetter letter = new AlphabeticalLetter();
            // Example: the third English letter gets id 29 + 2 = 31.
            letter.id = (startIndex + iLetter);
            letter.alphabeticalLetter = charactersArr[iLetter];
            letter.alphabeticalLetterName = charactersNames[iLetter];
            // A missing color entry gives 0.
            letter.alphabeticalLetterColor = colors.getColor(iLetter, 0);

            lettersList.add(letter);
        }

        // The color array is recycled after one pass, so loadData must run again before another
        // call to getLettersList on this object.
        colors.recycle();

        return lettersList;
    }
}
