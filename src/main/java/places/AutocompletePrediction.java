package places;

import android.text.style.CharacterStyle;

/**
 * An autocomplete prediction result.
 */
public interface AutocompletePrediction {
    /**
     * @return The full text description of the prediction.
     */
    public CharSequence getFullText(CharacterStyle characterStyle);

    /**
     * @return The primary text description of the prediction.
     */
    public CharSequence getPrimaryText(CharacterStyle characterStyle);
}
