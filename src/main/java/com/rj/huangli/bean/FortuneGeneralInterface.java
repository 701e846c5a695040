/*
 * Read-only contract for a fortune summary: an analysis title, an overall index and evaluation,
 * and sub-indexes for work, money, love and health.
 */
package com.rj.huangli.bean;

import com.rj.huangli.http.entity.tab.fortune.SubIndex;

public interface FortuneGeneralInterface {

    String getFortuneTotalAnalysisTitle();

    int getFortuneTotalIndex();

    String getFortuneTotalEvaluation();

    SubIndex getFortuneWork();

    SubIndex getFortuneMoney();

    SubIndex getFortuneLove();

    SubIndex getFortuneHealth();
}
