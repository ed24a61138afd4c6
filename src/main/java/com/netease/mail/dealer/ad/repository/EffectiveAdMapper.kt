/*
 * Turns an ad response into its LaunchAdBean, throwing on a failed code or missing data so the
 * chain ends in the error callback.
 */
package com.netease.mail.dealer.ad.repository

import com.netease.mail.dealer.ad.bean.CommonResponse
import com.netease.mail.dealer.ad.bean.LaunchAdBean
import io.reactivex.functions.Function

internal object EffectiveAdMapper : Function<CommonResponse<LaunchAdBean>, LaunchAdBean> {
    override fun apply(it: CommonResponse<LaunchAdBean>): LaunchAdBean {
        if (!it.isSuccess) throw IllegalStateException("error code with ${it.code}")
        if (it.data == null) throw IllegalStateException("no ad")
        return it.data
    }
}
