package mbanje.kurt.fabbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the FabButton library, which no registry serves: a Button that shows its word,
 * then "…" while busy, then the progress that setProgress last gave.
 */
public class FabButton extends Button {

    private final CharSequence word;

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        word = getText();
    }

    public void showProgress(boolean show) {
        setText(show ? "…" : word);
    }

    /**
     * The stub shows progress as button text, where the library's FabButton draws a progress ring.
     */
    public void setProgress(int progress) {
        setText(String.valueOf(progress));
    }

    public void resetIcon() {
        setText(word);
    }

    public void showShadow(boolean show) {
        setElevation(show ? 6 : 0);
    }
}
