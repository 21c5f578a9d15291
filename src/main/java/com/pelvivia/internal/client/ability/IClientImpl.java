package com.pelvivia.internal.client.ability;

import android.content.Context;

import com.pelvivia.util.sp.IPrefAccessor;

/**
 * What a committer needs from its project's client.
 */
public interface IClientImpl {
    Context getContext();

    /**
     * Preferences scoped to this client's project.
     */
    IPrefAccessor getProjectPrefAccessor();

    String getProjectName();

    boolean isMainProject();
}
