/*
 * Declares four callbacks for EPG interactions: reset, event selection, channel selection and
 * event long press; the channel and event arguments may be null alongside their indices.
 */
package com.brabetor.epg;

import app.model.Channel;
import app.model.EpgEntry;

import org.jetbrains.annotations.Nullable;

public interface EpgCallback {

    void onReset();

    void onEventSelected(int channelIndex, int eventIndex, @Nullable Channel channel, @Nullable EpgEntry event);

    void onChannelSelected(int channelIndex, @Nullable Channel channel);

    void onEventLongPressed(int channelIndex, int eventIndex, @Nullable Channel channel,@Nullable EpgEntry event);
}
