package api;

import e.b.l_2;

import l.s.d_2;

import org.jetbrains.annotations.NotNull;

public interface UpdateApi {
    @NotNull
    @d_2("ltqapi?action=check_update")
    l_2<UpdateInfo> checkUpdate();
}
