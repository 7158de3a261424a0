package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.SettingsActivity;

import app.data.AppUpdater;
import app.data.Release;

import java.util.regex.Matcher;

public final class ActivityFunction implements kotlin.jvm.functions.Function0 {

	public ActivityFunction(final Object target, final int type, final Object argument) {
		this.type = type;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final Object invoke() {
		// Types 0 and 1 start an update download from settings or main and return kotlin.Unit.INSTANCE; other
		// types search the input from its start.
		switch (type) {
		case 0:
			AppUpdater.startDownload((SettingsActivity) target, (Release) argument);
			break;
		case 1:
			AppUpdater.startDownload((MainActivity) target, (Release) argument);
			break;
		default:
			va.g_2 regex = (va.g_2) target;
			String input = (String) argument;
			Matcher matcher = regex.m.matcher(input);
			// No match gives null.
			if (!matcher.find(0)) return null;
			return new va.e_2(matcher, input);
		}
		return kotlin.Unit.INSTANCE;
	}

	// Fields

	public final int type;
	public final Object target;
	public final Object argument;
}
