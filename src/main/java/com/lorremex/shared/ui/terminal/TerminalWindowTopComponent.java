package com.lorremex.shared.ui.terminal;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.command.Command;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.command.EscapeCommand;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.ConsoleBufferedOutputStream;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.SharedInputOutputTabs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.InputOutput;
import org.openide.windows.TopComponent;

/**
 * A Netbeans top component that allows the user to enter commands into an
 * {@link InstrumentPackage}'s embedded data-acquisition computer (DAC).
 *
 */
@TopComponent.Description(preferredID = "TerminalWindowTopComponent", persistenceType = TopComponent.PERSISTENCE_NEVER)
public class TerminalWindowTopComponent extends TopComponent {

  private static final long serialVersionUID = -5080830274016721312L;

  /**
   * The preferred ID for the Terminal Window Top Component.
   */
  private static final String PREFERRED_ID = "TerminalWindowTopComponent";

  private static final String DEFAULT_HELP_ID = "Terminal_Window";

  /**
   * The add and remove calls must use the same key so the terminal stream is detached on close.
   */
  private static final String TERMINAL_CONSOLE_KEY = "TERMINAL_CONSOLE";

  /**
   * Names of static, no-argument methods looked up by reflection on each command class. A class
   * without both methods is left out of tab completion.
   */
  private static final String GET_BASE_COMMAND = "getBaseCommand";
  private static final String GET_TYPES = "getTypes";

  /**
   * The output stream that routes output to the setup output console in case the
   * telemetry needs to be restarted.
   */
  private final ConsoleBufferedOutputStream setupOutput;

  /**
   * An interface through which we can communicate with the instrument package.
   */
  private final AncillaryInterface ancillaryInterface;

  /**
   * A controller through which the terminal window can interact with the
   * instrument and hardware.
   */
  private final StateController stateController;

  /**
   * The output stream for the terminal output console.
   */
  private final OutputStream terminalOutput;

  /**
   * A collection of all of the output strings from the commands that the
   * instrument package supports.
   */
  private SortedSet<String> allSuggestions;

  /**
   * The source of the telemetry data from the instrument.
   */
  private TelemetrySource telemSource;

  /**
   * This dialog's help ID.
   */
  private HelpCtx helpCtx;

  /**
   * Indicates if we are currently executing a command.
   */
  private volatile boolean executingCommand = false;

  /**
   * Indicates if we should be tab-completing in reverse order.
   */
  private boolean reverseOrder = false;

  private JButton buttonSubmit;

  private JComboBox<String> comboCommandInput;

  private JScrollPane jScrollPane1;

  private JTextArea textAreaOutput;

  /**
   * Create a new instance of the terminal window, connecting to an input and
   * output streams and the state controller for later use.
   *
   */
  public TerminalWindowTopComponent(UIController uiController, InstrumentPackage instrPackage) {
    this.stateController = uiController.getStateController();
    this.ancillaryInterface = uiController.getAncillaryInterface();
    // Must come before textAreaOutput and comboCommandInput are used below.
    initComponents();
    // site the commands and tool-tips in the Window Manager
    this.setName(Bundle.CTL_TerminalWindowTopComponent() + ": " + instrPackage.getIdentifier());
    this.setToolTipText(Bundle.HINT_TerminalWindowTopComponent());
    // Telemetry output for this window is written into the text area through this stream.
    this.terminalOutput = new TextAreaOutputStream(this.textAreaOutput);
    boolean useInstrumentConsole = OutputConsoleController.getInstance().isUseInstrumentConsole();
    SharedInputOutputTabs inputOutputs = SharedInputOutputTabs.getInstance();
    InputOutput io = useInstrumentConsole ? inputOutputs.getInstrumentOutputTab() : inputOutputs.getSetupOutputTab();
    // Created once per window and re-attached to the telemetry source each time the window closes.
    this.setupOutput = new ConsoleBufferedOutputStream(io.getOut());

    // Handle tabs by writing the value for the next value in the set.
    Component editor = this.comboCommandInput.getEditor().getEditorComponent();
    // Without this, TAB would move focus instead of reaching the key listener that cycles
    // suggestions.
    editor.setFocusTraversalKeysEnabled(false);
    editor.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent evt) {
        comboCommandInputKeyPressed(evt);
      }

      @Override
      public void keyReleased(KeyEvent evt) {
        comboCommandInputKeyReleased(evt);
      }
    });
    // These client properties keep the window from being maximized and keep its preferred size
    // when slid in.
    this.putClientProperty(TopComponent.PROP_MAXIMIZATION_DISABLED, Boolean.TRUE);
    this.putClientProperty(TopComponent.PROP_KEEP_PREFERRED_SIZE_WHEN_SLIDED_IN, Boolean.TRUE);

    setHelpCtx(DEFAULT_HELP_ID);
  }

  public final void setHelpCtx(String helpID) {
    this.helpCtx = new HelpCtx(helpID);
  }

  /**
   * An accessor for the {@link #executingCommand} field.
   *
   * @return <code>true</code> if we are currently executing a command,
   *         <code>false</code> otherwise
   */
  public boolean isExecutingCommand() {
    return this.executingCommand;
  }

  @Override
  public void componentOpened() {
    // Suggestions are rebuilt on every open from the commands the ancillary interface currently
    // reports.
    this.comboCommandInput.setModel(createCommandModel());
    this.telemSource = ancillaryInterface.getTelemetrySource();
    if (telemSource != null) {
      // Telemetry output goes to this window instead of the setup console. componentClosed()
      // reverses the swap.
      telemSource.addOutputStream(TERMINAL_CONSOLE_KEY, this.terminalOutput);
      telemSource.removeOutputStream("SETUP_CONSOLE");
    }
    //now we'll indicate to the controller that we have opened the terminal
    this.stateController.enterTerminalMode();
  }

  @Override
  public void componentClosed() {
    // Output is cleared on close, so a reopened window starts empty.
    this.textAreaOutput.setText("");
    if (telemSource != null) {
      telemSource.addOutputStream("SETUP_CONSOLE", this.setupOutput);
      telemSource.removeOutputStream(TERMINAL_CONSOLE_KEY);
    }
    // Exits terminal mode only if the controller is still in it.
    if (this.stateController.isTerminalMode()) {
      this.stateController.exitTerminalMode();
    }
  }

  private void submitTextField() {
    // Each submission runs on its own new thread, so the Enter key or button handler returns
    // immediately.
    if (this.executingCommand) {
      return;
    }
    String command = (String) this.comboCommandInput.getSelectedItem();
    // "ESC" in any letter case is sent as an EscapeCommand asynchronously. It does not set
    // executingCommand.
    final boolean isEscape = command.equalsIgnoreCase("ESC");
    if (!isEscape) {
      // Input stays disabled while the command runs, and isExecutingCommand() reports true
      // during this time.
      TerminalWindowTopComponent.this.executingCommand = true;
      this.updateState(false);
    }
    Runnable myOperation = () -> {
      try {
        if (isEscape) {
          EscapeCommand escCommand = new EscapeCommand();
          CommandInvoker.asyncExecute((ControlSource) this.telemSource, escCommand);
        } else {
          this.ancillaryInterface.executeTerminalWindowCommand(command);
        }
      } catch (CommInterfaceException ciEx) {
        // Error handling and close() are queued on the event dispatch thread. Closing restores the
        // setup console routing.
        EventQueue.invokeLater(() -> {
          ErrorHandler errorHandler = stateController.getErrorHandler();
          errorHandler.handleError(ciEx);
          this.close();
        });
      }
      // Reached after both success and failure, because the catch block does not return.
      EventQueue.invokeLater(() -> {
        TerminalWindowTopComponent.this.executingCommand = false;
        this.updateState(true);
        this.comboCommandInput.requestFocus();
      });
    };

    new Thread(myOperation).start();
  }

  /**
   * Calling this replaces allSuggestions, which getNextMatch and getPrevMatch read.
   */
  private ComboBoxModel<String> createCommandModel() {
    loadAllSuggestions();
    return new DefaultComboBoxModel<>(
            this.allSuggestions.toArray(new String[0]));

  }

  /**
   * Update the UI state based on the parameter, which controls whether it is
   * active along with nested components.
   *
   * @param enable if <code>true</code> the UI is made active, if
   *               <code>false</code> the UI is deactivated.
   */
  public void updateState(boolean enable) {
    this.buttonSubmit.setEnabled(enable);
    this.comboCommandInput.setEnabled(enable);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
    private void initComponents() {

        buttonSubmit = new JButton();
        comboCommandInput = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        textAreaOutput = new JTextArea();

        setMinimumSize(new Dimension(469, 368));
        setPreferredSize(new Dimension(479, 368));

        Mnemonics.setLocalizedText(buttonSubmit, NbBundle.getMessage(TerminalWindowTopComponent.class, "TerminalWindowTopComponent.buttonSubmit.text_1")); // NOI18N
        buttonSubmit.setActionCommand(NbBundle.getMessage(TerminalWindowTopComponent.class, "TerminalWindowTopComponent.buttonSubmit.actionCommand")); // NOI18N
        buttonSubmit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSubmitActionPerformed(evt);
            }
        });

        comboCommandInput.setEditable(true);
        comboCommandInput.setToolTipText(NbBundle.getMessage(TerminalWindowTopComponent.class, "TerminalWindowTopComponent.textCommandInput.toolTipText")); // NOI18N
        comboCommandInput.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                comboCommandInputKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                comboCommandInputKeyReleased(evt);
            }
        });

        textAreaOutput.setEditable(false);
        textAreaOutput.setColumns(20);
        textAreaOutput.setRows(5);
        jScrollPane1.setViewportView(textAreaOutput);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(comboCommandInput, 0, 356, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonSubmit, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(buttonSubmit)
                    .addComponent(comboCommandInput, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void buttonSubmitActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonSubmitActionPerformed
        submitTextField();
    }//GEN-LAST:event_buttonSubmitActionPerformed

    private void comboCommandInputKeyPressed(KeyEvent evt) {//GEN-FIRST:event_comboCommandInputKeyPressed
        int key = evt.getKeyCode();
        switch (key) {
            case KeyEvent.VK_TAB:
                // Assumes the editable combo's editor component is a JTextField.
                JTextField tf = (JTextField) this.comboCommandInput.getEditor().getEditorComponent();
                String nextValue;
                // Shift held down reverses the cycling direction. The flag is cleared when Shift
                // is released.
                if (this.reverseOrder) {
                    nextValue = getPrevMatch(tf.getText());                    
                } else {
                    nextValue = getNextMatch(tf.getText());
                }
                // The combo selection and the editor text are both set, so submitTextField() reads
                // the new value.
                this.comboCommandInput.setSelectedItem(nextValue);
                tf.setText(nextValue);
                break;
            case KeyEvent.VK_SHIFT:
                this.reverseOrder = true;
                break;
        }
    }//GEN-LAST:event_comboCommandInputKeyPressed

    private void comboCommandInputKeyReleased(KeyEvent evt) {//GEN-FIRST:event_comboCommandInputKeyReleased
        int key = evt.getKeyCode();

        // If the user hits <ENTER>, then we try submitting the text
        switch (key) {
            case KeyEvent.VK_ENTER:
                // Submits on key release rather than key press.
                submitTextField();
                break;
            case KeyEvent.VK_SHIFT:
                this.reverseOrder = false;
                break;
        }
    }//GEN-LAST:event_comboCommandInputKeyReleased

  @Override
  protected String preferredID() {
    return PREFERRED_ID;
  }

  @Override
  public HelpCtx getHelpCtx() {
    return this.helpCtx;
  }

  @Override
  public Action[] getActions() {
    // Returns no actions, so the window offers no context-menu actions.
    Action[] retVal = new Action[0];
    return retVal;
  }

  /**
   * This method will ask the associated ancillery interface for the set of all
   * possible commands that the the component supports.
   *
   */
  private void loadAllSuggestions() {
    // TreeSet keeps suggestions sorted and drops duplicates, so TAB cycles in lexicographic order.
    this.allSuggestions = new TreeSet<>();

    // Retrieve the commands that the instrument supports. We get these in
    // class form.
    List<Class<? extends Command>> commandList = ancillaryInterface.getCommands();
    for (Class<? extends Command> cmdClass : commandList) {
      try {
        // Null parameter arrays are treated as empty, which matches the no-argument methods looked
        // up here.
        Class<? extends Command>[] noClassParamsArr = null;
        Object[] noObjectParamsArr = null;

        // Load the class methods and invoke them. Because they are
        // static we pass in a null instead of valid objects.
        Method getMethod = cmdClass.getMethod(GET_BASE_COMMAND, noClassParamsArr);
        // A null target works only for static methods.
        String base = (String) getMethod.invoke(null, noObjectParamsArr);
        getMethod = cmdClass.getMethod(GET_TYPES, noClassParamsArr);
        @SuppressWarnings("unchecked")
        List<String> cmdTypes = (List<String>) getMethod.invoke(null, noObjectParamsArr);
        for (String type : cmdTypes) {
          // Each suggestion is base + type; for example, base "X" with types "1" and "2" gives
          // "X1" and "X2".
          this.allSuggestions.add(base + type);
        }
      } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException genEx) {
        // if it does not support auto-complete then it can not be used
        EventLog.instance().debug(cmdClass + " does not support auto-complete",
                "SharedCommon", genEx);
      }
    }
  }

  /**
   * This method will return the next command string that matches the item
   * string, the search is inclusive, this is because if a pre-existing match is
   * found anywhere within the collection array then we know that it is the next
   * match.
   *
   * @param item The item that we are searching for.
   *
   * @return The next command string encountered, or the item that was
   *         searched for if it is the last item in the collection.
   */
  public String getNextMatch(String item) {

    // try to get the element immediately after the item in the list.
    if (this.allSuggestions.contains(item)) {
      // tailSet is inclusive, so its first element is the item itself and the second is its
      // successor. For {a, b, c}: item b gives c; item c returns c, with no wrap.
      Iterator<String> tailIter = this.allSuggestions.tailSet(item).iterator();
      if (tailIter.hasNext()) {
        // get the first item and then see if we have another one
        String value = tailIter.next();
        if (tailIter.hasNext()) {
          // the item after the match is what we want to return
          return tailIter.next();
        }
        // there is no next item, return the one that we foudn
        return value;
      }
    }

    // where we will store the subset of strings
    SortedSet<String> tail = this.allSuggestions.tailSet(item);
    // The item is not in the set, so tail.first() is the smallest suggestion greater than it. For
    // {ab, ac}, "a" gives "ab"; "z" gives "ac" through the head.
    if (tail.isEmpty()) {
      // there is no later value, return the last of the earlier items
      SortedSet<String> head = this.allSuggestions.headSet(item);
      // Requires a non-empty suggestion set; head.last() throws NoSuchElementException otherwise.
      return head.last();
    }
    return tail.first();
  }

  /**
   * This method will return the previous command string that matches the item
   * string.
   *
   * @param item The item that we are searching for.
   *
   * @return The previous command string encountered.
   */
  public String getPrevMatch(String item) {

    // try to get an element immediately preceeding the item
    if (this.allSuggestions.contains(item)) {
      // headSet is exclusive, so walking to its last element gives the immediate predecessor. For
      // {a, b, c}, item b gives a.
      Iterator<String> headIter = this.allSuggestions.headSet(item).iterator();
      if (headIter.hasNext()) {
        // iterate on each element of the headIter
        String value = headIter.next();
        while (headIter.hasNext()) {
          value = headIter.next();
        }
        return value;
      }
    }

    // where we will store the subset of strings
    SortedSet<String> head = this.allSuggestions.headSet(item);
    // Also reached when the item is the first suggestion, whose head set is empty.
    if (head.isEmpty()) {
      // there is no previous value, wrap around to the last item
      SortedSet<String> tail = this.allSuggestions.tailSet(item);
      // Wraps to the last suggestion; for {a, b, c}, item a gives c. Unlike getNextMatch, this
      // direction wraps around.
      return tail.last();
    }
    return head.last();
  }

}
