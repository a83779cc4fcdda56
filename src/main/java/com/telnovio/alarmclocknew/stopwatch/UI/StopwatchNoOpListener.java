/*
 * Implements TabataFragment.PresetActionListener, declaring no members or behavior of its own.
 */
package com.telnovio.alarmclocknew.stopwatch.UI;

public final class StopwatchNoOpListener implements TabataFragment.PresetActionListener {
}
