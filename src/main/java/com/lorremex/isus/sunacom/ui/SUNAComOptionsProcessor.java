package com.lorremex.isus.sunacom.ui;

import com.lorremex.shared.util.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.sendopts.CommandException;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;

/**
 * Command Line Options Processor.
 */
public class SUNAComOptionsProcessor extends OptionProcessor {

    /**
     * Option.always() makes process run on every launch, so the advanced-UI preference is
     * rewritten at each start.
     */
    private final Option always = Option.always();
    private final Option advancedOption =
        Option.additionalArguments('a', "advanced");

    public SUNAComOptionsProcessor() {
    }

    /**
     * Get a set of options to be considered.
     *
     * @return a Set of Options to be considered
     */
    @Override
    public Set<Option> getOptions() {
        HashSet<Option> set = new HashSet<Option>();
        set.add(always);
        set.add(advancedOption);
        return set;
    }

    /**
     * Process the options that we are concerned with.
     *
     * @param env Environment variables to work with
     * @param values Actual command-line option values
     * @throws org.netbeans.api.sendopts.CommandException
     */
    @Override
    public void process(Env env,
                        Map<Option, String[]> values) throws CommandException {        
        boolean showAdvanced=false;
        // This branch leaves the value unchanged; it only marks the default path.
        if (values.containsKey(always)) {
            //This is the default
            showAdvanced=false;
        }
        if (values.containsKey(advancedOption)) {
            showAdvanced=true;
        }
        // Without -a or --advanced the stored value is false, so advanced mode never carries over
        // from an earlier launch.
        SharedPreferences.storeAdvancedUI(showAdvanced);    
    }
}
