/*
 * Checks that setNumberofAveragedSpectra accepts 255 and refuses 256 with an InvalidParamException
 * naming the setting.
 */
package com.lorremex.isus.sunacom.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorremex.dacnet.util.InvalidParamException;

import org.junit.jupiter.api.Test;

class SettingsV1BeanTest {

    @Test
    void averagedSpectraOutOfRangeIsRefusedAndTheOldValueKept() throws Exception {
        SettingsV1Bean bean = new SettingsV1Bean();
        bean.setNumberofAveragedSpectra(255);

        InvalidParamException ex = assertThrows(InvalidParamException.class, () -> bean.setNumberofAveragedSpectra(256));

        assertTrue(ex.getMessage().contains("NumberofAveragedSpectra out of range"), ex.getMessage());
        // A refused value leaves the bean unchanged, still holding the last accepted 255.
        assertEquals(255, bean.getNumberofAveragedSpectra());
    }
}
