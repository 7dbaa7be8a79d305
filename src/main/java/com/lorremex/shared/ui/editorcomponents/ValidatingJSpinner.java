package com.lorremex.shared.ui.editorcomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * A spinner that only accepts an input from the user if it is a number between
 * the minimum and maximum value specified when initializing this object.
 */
public class ValidatingJSpinner extends JSpinner {

    //<editor-fold defaultstate="collapsed" desc="Class Fields">
    private static final long serialVersionUID = 4297458430444774453L;

    /**
     * Preferred width of the spinner's editor.
     */
    private static final int PREF_WIDTH = 50;

    /**
     * The text field associated with this {@link ValidatingJSpinner}.
     */
    private JFormattedTextField textField;

    /**
     * Formatter for displaying the Number in the correct format (e.g.
     * Truncating the number to a specific number of decimal places).
     */
    private DecimalFormat roundingInstance;

    /**
     * The reset button for the text field the submit button will be enabled if
     * and only if the text field's value is within the set range.
     */
    private JButton submitButton;

    /**
     * The default border for a text field.
     */
    private Border defaultBorder;

    /**
     * The size of changes that are made to the spinner value when the up or
     * down buttons are pressed.
     */
    private Number stepSize;

    /**
     * Minimum value acceptable by this spinner.
     */
    private Number min;

    /**
     * Maximum value acceptable by this spinner.
     */
    private Number max;

    /**
     * Class of the Number object constraining this spinner (Double or
     * Integer...).
     */
    private Class<? extends Number> numberType;
    //</editor-fold>

    /**
     * Creates a new {@link ValidatingJSpinner}. Minimum and default value are
     * set to 0, maximum to 10, step size to 1 and the rounding instance is
     * initialized to "#".
     */
    public ValidatingJSpinner() {
        // Passing a fresh button means submitButton is never null, so verifySpinner can always
        // toggle it even when no caller supplies one.
        init(new JButton(), 0, 10, 0, 1, "#");
    }

    //<editor-fold defaultstate="collapsed" desc="Setters/Getters">
    private void setCustomToolTipText() {
        String classType;
        // Identity comparison works because numberType is only ever set from the Integer.class or
        // Double.class literals.
        if (numberType == Integer.class) {
            classType = "integer number";
        } else {
            classType = "floating point number";
        }
        // Bounds are shown through the display pattern, so with "#" a maximum of 2.5 is shown as
        // "2" (DecimalFormat rounds half-even by default).
        this.setToolTipText("Please enter " + classType + " between " + roundingInstance.format(min) + " and " + roundingInstance.format(max) + ".");
    }

    public Number getMaximum() {
        return max;
    }

    public Number getMinimum() {
        return min;
    }
    //</editor-fold>

    class CommitVerifier extends InputVerifier {

        @Override
        public boolean verify(JComponent input) {
            // Called when focus tries to leave the field: commits the text if valid and updates
            // the submit button. Returning false keeps focus in the field.
            return verifySpinner(true, true);
        }
    }

    /**
     * Initializes this {@link ValidatingJSpinner} with the values given and
     * additionally accepts any input from the user.
     */
    public final void init(JButton submitButton, int min, int max, int defaultVal, int stepSize, String format) {
        //Update the model with the values asked for
        initTextField(defaultVal, format);
        // Each step below calls initTextField again and replaces the editor, so textField ends up
        // pointing at the editor created last.
        init(min, max, defaultVal, stepSize, format);
        init(Integer.class, submitButton, defaultVal, format);
    }

    /**
     * Initializes this {@link ValidatingJSpinner} with the values given and
     * additionally accepts any input from the user.
     */
    public final void init(JButton submitButton, long min, long max, long defaultVal, long stepSize, String format) {
        //Update the model with the values asked for
        initTextField(defaultVal, format);
        // long arguments cannot narrow to int, so this call resolves to the double overload and
        // builds a Double-based model.
        init(min, max, defaultVal, stepSize, format);
        init(Double.class, submitButton, (double) defaultVal, format);
    }

    /**
     * Initializes this {@link ValidatingJSpinner} with the values given and
     * additionally accepts any input from the user. The user's input will NOT
     * be accepted by default if it is out of range, but can be accepted if the
     * valid method approves it.
     */
    public final void init(int min, int max, int defaultVal, int stepSize, String format) {
        this.roundingInstance = new DecimalFormat(format);//Formatter

        this.min = min; //minimum value
        this.max = max; //maximum value
        this.stepSize = stepSize; //step size for up and down buttons

        //Update the model with the values asked for
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(min, min, max, stepSize) {
            private static final long serialVersionUID = -1246101674880211759L;

            //Increments within valid range only for up button
            @Override
            public Object getNextValue() {
                // The model was built from ints, so its value is an Integer here.
                int val = (Integer) this.getValue();
                int result = val + stepSize;
                // Clamps instead of returning null, so stepping past the bound lands on it: value
                // 9, step 5, max 10 gives 10.
                if (result > max) {
                    result = max;
                }

                return result;
            }

            //Increments within valid range only for down button
            @Override
            public Object getPreviousValue() {
                int val = (Integer) this.getValue();
                int result = val - stepSize;
                if (result < min) {
                    result = min;
                }

                return result;
            }
        };
        this.setModel(spinnerModel);
        // Rebuilds the editor around the model just set and refreshes the tooltip and button
        // hooks.
        init(Integer.class, defaultVal, format);
    }

    public void init(JButton submitButton, double min, double max, double defaultVal, double stepSize, String format) {
        initTextField(defaultVal, format);
        init(min, max, defaultVal, stepSize, format);
        init(Double.class, submitButton, defaultVal, format);
    }

    public void init(double min, double max, double defaultVal, double stepSize, String format) {
        this.roundingInstance = new DecimalFormat(format);

        this.min = min;
        this.max = max;
        this.stepSize = stepSize;

        //Update the model with the values asked for
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(min, min, max, stepSize) {
            private static final long serialVersionUID = 3906310965048859377L;

            @Override
            public Object getNextValue() {
                Double val = (Double) this.getValue();
                // Rounding through the pattern removes binary drift: with "#.##", 0.1 + 0.2 yields
                // 0.3 rather than 0.30000000000000004.
                Double result = roundToFormat(val + stepSize);
                if (result > max) {
                    // Unlike the int model, a step that would pass the bound leaves the value
                    // unchanged instead of clamping to it.
                    result = (Double) this.getValue();
                }

                return result;
            }

            @Override
            public Object getPreviousValue() {
                Double val = (Double) this.getValue();
                Double result = roundToFormat(val - stepSize);
                if (result < min) {
                    result = (Double) this.getValue();
                }

                return result;
            }
        };

        this.setModel(spinnerModel);
        init(Double.class, defaultVal, format);
    }

    private void initTextField(Number defaultVal, String format) {
        // The value is set before the editor is replaced so the new text field starts by showing
        // it.
        this.setValue(defaultVal);
        this.setEditor(new JSpinner.NumberEditor(this, format));//The number of decimal places drawn is set by the format specified
        this.roundingInstance = new DecimalFormat(format);//Formatter

        //Spinner's Editor extends JPanel so contains buttons and a text field...
        //We only want the text field
        DefaultEditor editor = ((DefaultEditor) this.getEditor());
        // Listeners and the verifier below are attached to this text field only. A later call
        // replaces the editor, and its new field gets its own set.
        this.textField = editor.getTextField();
        this.textField.setHorizontalAlignment(JTextField.LEFT);

        //Accept input live but keep spinner reset button disabled unless valid
        this.textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // Escape throws away the typed text and shows the last committed value again.
                    ValidatingJSpinner.this.textField.setText(ValidatingJSpinner.this.textField.getValue() + "");
                }
                // Checks without committing, so typing only updates the border and the submit
                // button, never the model value.
                verifySpinner(false, true);
            }
        });

        //Will not update spinner's value unless valid
        this.textField.setInputVerifier(new CommitVerifier());

        // Only the width is fixed; the height stays as the look and feel computed it.
        Dimension prefSize = editor.getPreferredSize();
        prefSize.setSize(PREF_WIDTH, prefSize.getHeight());

        editor.setPreferredSize(prefSize);
        // Captured before any red border is applied, so it can be restored once the input is valid
        // again.
        this.defaultBorder = this.textField.getBorder();
    }

    //Sets up the spinner buttons so that they step from the last valid value when the text is invalid
    private void initSpinner() {
        //Step up when the up button is pressed while the text is invalid
        JButton up = ((JButton) this.getComponent(0));
        // Relies on the spinner UI adding the up button as child 0 and the down button as child 1.
        up.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // An invalid edit is never committed, so this steps from the model's last valid
                // value. The check also paints the red border.
                if (!verifySpinner(false, false)) {
                    //Get the new value of the spinner
                    ValidatingJSpinner.this.setValue(getNextValue());
                }
            }
        });

        //Step down when the down button is pressed while the text is invalid
        JButton down = ((JButton) this.getComponent(1));
        down.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!verifySpinner(false, false)) {
                    //Get the new value of the spinner
                    ValidatingJSpinner.this.setValue(getPreviousValue());
                }
            }
        });
    }

    private void init(Class<? extends Number> numberType, JButton submitButton, Number defaultVal, String format) {
        this.numberType = numberType;

        //Update the model with the values asked for
        this.submitButton = submitButton;
        initTextField(defaultVal, format);

        //If the submit button is in focus and the user clicks it allow it to be pushed
        submitButton.addMouseListener(new MouseAdapter() {
            // Set when the press left the button unpressed, as when the spinner's verifier
            // disables and enables it while the focus moves to it.
            private boolean pressLost;

            @Override
            public void mousePressed(MouseEvent e) {
                pressLost = !submitButton.getModel().isPressed();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks the button only while it holds focus and its own press was lost.
                if (pressLost && submitButton.isFocusOwner()) {
                    submitButton.doClick();
                }
            }
        });

        setCustomToolTipText();
        initSpinner();
    }

    private void init(Class<? extends Number> numberType, Number defaultVal, String format) {
        this.numberType = numberType;

        //Update the model with the values asked for
        initTextField(defaultVal, format);

        setCustomToolTipText();
        initSpinner();
    }

    /**
     * Updates the range of accepted values according to the parameters
     * specified.
     */
    public final void updateRange(final int min, final int max) {
        //update the max and min attributes of this object
        this.min = min;
        this.max = max;

        //Fix the spinner value if it is out of range
        int value = (Integer) this.getValue();
        // SpinnerNumberModel rejects an initial value above its maximum, so a value over the new
        // max is lowered to it first.
        if (value > max) {
            value = max;
            this.setValue(value);
        } else if (value < min) {
            value = min;
            this.setValue(value);
        }

        //Update the model
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, min, max, stepSize) {
            private static final long serialVersionUID = 106334478770618468L;

            //Increments within valid range only for up button
            @Override
            public Object getNextValue() {
                int val = (int) this.getValue();
                int result = val + (int) stepSize;
                if (result > max) {
                    result = max;
                }

                return result;
            }

            //Increments within valid range only for down button
            @Override
            public Object getPreviousValue() {
                int val = (int) this.getValue();
                int result = val - (int) stepSize;
                if (result < min) {
                    result = min;
                }

                return result;
            }
        };

        this.setModel(spinnerModel);
        initTextField(value, roundingInstance.toPattern());
        setCustomToolTipText();

        // Re-checks the current text against the new bounds, committing it and updating the border
        // and submit button.
        verifySpinner(true, true);
    }

    /**
     * Updates the range of accepted values according to the parameters
     * specified.
     */
    public final void updateRange(final double min, final double max) {
        //Note that the min and max values don't have to be whole numbers

        //update the max and min attributes of this object
        this.min = min;
        this.max = max;

        //Fix the spinner value if it is out of range
        double value = (Double) this.getValue();
        if (value > max) {
            value = max;
            this.setValue(value);
        } else if (value < min) {
            value = min;
            this.setValue(value);
        }

        //Update the model
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(Double.valueOf(value), Double.valueOf(min), Double.valueOf(max), stepSize) {
            private static final long serialVersionUID = 106334478770618468L;

            //Increments within valid range only for up button
            @Override
            public Object getNextValue() {
                Double val = (Double) this.getValue();
                // The cast requires stepSize to be a Double, which the double init sets.
                Double result = roundToFormat(val + (Double) stepSize);
                if (result > max) {
                    result = (Double) this.getValue();
                }

                return result;
            }

            //Increments within valid range only for down button
            @Override
            public Object getPreviousValue() {
                Double val = (Double) this.getValue();
                Double result = roundToFormat(val - (Double) stepSize);
                if (result < min) {
                    result = (Double) this.getValue();
                }

                return result;
            }
        };

        this.setModel(spinnerModel);
        initTextField(value, roundingInstance.toPattern());
        setCustomToolTipText();
        verifySpinner(true, true);
    }

    //Rounds the value through the display pattern using the same locale it is formatted with
    private double roundToFormat(double value) {
        try {
            return roundingInstance.parse(roundingInstance.format(value)).doubleValue();
        } catch (ParseException parseEx) {
            return value;
        }
    }

    //Returns true if the value in the spinner is within the valid range (inclusive), false otherwise
    public boolean valid() {
        return valid(true);
    }

    //<editor-fold defaultstate="collapsed" desc="Spinner Functions">
    private boolean valid(boolean commitEdit) {
        try {
            // isInRange throws NumberFormatException for text such as "" or "abc"; the outer catch
            // reports it as invalid.
            if (!isInRange()) {
                return false;
            } else {
                //If true, commits the value in the textField. Otherwise, checks it
                if (!commitEdit) {
                    return true;
                }
                try {
                    //Adds the commit to the stack so text field mirrors the
                    //code exactly.
                    this.commitEdit();
                    return true;
                } catch (ParseException parseEx) {
                    return false;
                }
            }
        } catch (NumberFormatException formatEx) {
            return false;
        }
    }

    //Verify the spinner and change the current border / submit button if necessary
    public boolean verifySpinner(boolean commitEdit, boolean changeSubmitButton) {
        if (changeSubmitButton) {
            // Disabled first so the button ends up enabled only when the check below succeeds.
            this.submitButton.setEnabled(false);
        }
        boolean isValid = valid(commitEdit);

        if (isValid) {
            //Change the border back to its default
            this.textField.setBorder(defaultBorder);

            //allows the submit button to be clicked
            if (changeSubmitButton) {
                this.submitButton.setEnabled(true);
            }
        } else {
            //Change the border to indicate an invalid input
            this.textField.setBorder(new LineBorder(Color.RED));
        }
        return isValid;
    }

    //Returns true if the number in the text field is within the range (inclusive)
    public boolean isInRange() {
        String result;
        if (numberType == Integer.class) {
            // The text is parsed, formatted with the pattern and parsed again, so the comparison
            // uses the shown value. With "#.#" and max 10, "10.04" becomes "10" and counts as in
            // range.
            result = roundingInstance.format(Integer.parseInt(this.textField.getText()));
            int val = Integer.parseInt(result);
            if (val > (Integer) max || val < (Integer) min) {
                return false;
            }
            return true;
        } else if (numberType == Double.class) {
            Double val;
            try {
                val = roundToFormat(roundingInstance.parse(this.textField.getText()).doubleValue());
            } catch (ParseException parseEx) {
                throw new NumberFormatException(parseEx.getMessage());
            }
            if (val > (Double) max || val < (Double) min) {
                return false;
            }
            return true;
        }
        // Any other number type is always reported as out of range.
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Overidden methods">
    @Override
    public void setForeground(Color fg) {
        // Only the editor's text field is recoloured.
        JTextField spinnerJTextField = ((JSpinner.DefaultEditor) this.getEditor()).getTextField();
        spinnerJTextField.setForeground(fg);
    }

    public String getSpinnerText() {
        return this.textField.getText();
    }

    public void addSpinnerActionListener(ActionListener listener) {
        // Same child order as in initSpinner: the listener fires for both the up and the down
        // button.
        JButton spinnerUp = (JButton) this.getComponent(0);
        spinnerUp.addActionListener(listener);

        JButton spinnerDown = (JButton) this.getComponent(1);
        spinnerDown.addActionListener(listener);
    }

    public void addSpinnerTextKeyListener(KeyListener listener) {
        textField.addKeyListener(listener);
    }
    //</editor-fold>
}
