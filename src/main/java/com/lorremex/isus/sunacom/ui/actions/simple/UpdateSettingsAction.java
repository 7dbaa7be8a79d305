/*
 * Pushes edited SUNA settings to the connected instrument when the action fires. The edited bean
 * goes to a ConfigurationV2 built on the controller's command invoker, and then all settings are
 * saved against the original bean. A DacnetException from either step is passed to the error
 * handler, so setErrorHandler must be called before the action runs.
 */
package com.lorremex.isus.sunacom.ui.actions.simple;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.settings.SettingsBean;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.controller.ErrorHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UpdateSettingsAction extends AbstractAction implements
		SharedAction {

	private final ConfigurationV2 configuration;

	private final SettingsV2Bean originalSettings;
	private final SettingsV2Bean updatedSettings;

	private ErrorHandler handler;

	public UpdateSettingsAction(SettingsBean origSettings,
			SettingsBean editedSettings) {
		super();

		// Both beans are cast to SettingsV2Bean, so passing any other SettingsBean subtype fails
		// here with a ClassCastException at construction.
		originalSettings = (SettingsV2Bean) origSettings;
		updatedSettings = (SettingsV2Bean) editedSettings;

		configuration = new ConfigurationV2(SUNAComUIController.getInstance()
				.getCommandInvoker());
	}

	@Override
	public void setErrorHandler(ErrorHandler handler) {
		this.handler = handler;
	}

	/**
	 * Performs the follow steps:
	 * <ol>
	 * <li>Sends all/any updated settings to the instrument</li>
	 * <li>Writes/overwrites all settings to the instrument</li>
	 * </ol>
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The edited values are sent before saveAllSettings runs with the original bean; if
			// the first call throws, the save is skipped.
			configuration.setSettingsV2(updatedSettings);
			configuration.saveAllSettings(originalSettings);
		} catch (DacnetException ex) {
			handler.handleError(ex);
		}
	}

}
