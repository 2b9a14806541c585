/*
 * Displays the statistics of the finished lesson. onCreate chooses the learning type from the
 * intent, fetches that type's LessonReportData from CardHelper, and fills the stat bar and
 * counters only when data exists. The back key clears the lesson statistics and returns to
 * ZenrevioActivity.
 */
package pl.pelroren.zenrevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import co.zenrevio.android.shared.application.R;
import co.zenrevio.android.shared.application.base.BaseZenrevioActivity;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.LearningType;

import pl.pelroren.zenrevio.items.LessonReportData;
import pl.pelroren.zenrevio.items.ReportStatBar;
import pl.pelroren.zenrevio.items.Utils;

public class LessonReportActivity extends BaseZenrevioActivity {
  
  /**
   * Null when CardHelper has no report; viewItems is then skipped and the layout keeps its default
   * texts.
   */
  LessonReportData data;
   
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lesson_report_view);
    
    // Remembering is the default; only a true boolean extra named Writing switches to Writing, and
    // a missing extra reads as false.
    LearningType learningType = LearningType.Remembering;
    Bundle extras = this.getIntent().getExtras();
    if(extras != null) {
      if(extras.getBoolean("Writing")) {
        learningType = LearningType.Writing;
      }
    }
    this.data = CardHelper.get(learningType).getLessonReportData();
    if(data != null) {
      viewItems();
    }
  }

  private void viewItems() {
    
    final ReportStatBar statBar = (ReportStatBar) this.findViewById(R.id.reportStatBar1);
    statBar.setLessonData(data);
    statBar.setShowMask(true);
    
    TextView globalCount = (TextView)this.findViewById(R.id.reportWordChecked);
    // The layout text carries a [count] token; a text such as "Checked [count] words" with a total
    // of 12 becomes "Checked 12 words".
    String globalText = globalCount.getText().toString();
    globalCount.setText(globalText.replace("[count]", String.valueOf(data.getTotalCount())));
    
    TextView totalNumber = (TextView)this.findViewById(R.id.reportTotalNumber);
    TextView knownNumber = (TextView)this.findViewById(R.id.reportKnownNumber);
    TextView notSureNumber = (TextView)this.findViewById(R.id.reportNotSureNumber);
    TextView dontKnowNumber = (TextView)this.findViewById(R.id.reportDontKnowNumber);
    
    // Each counter is shown as a plain decimal number taken straight from the report data.
    totalNumber.setText(String.valueOf(data.getTotalCount()));
    knownNumber.setText(String.valueOf(data.getKnowCounter()));
    notSureNumber.setText(String.valueOf(data.getNotSureCounter()));
    dontKnowNumber.setText(String.valueOf(data.getDontKnowCounter()));
  }

  @Override
  public BaseZenrevioActivity getActivity() {
    return this;
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public Class<? extends BaseZenrevioActivity> getActivityClass() {
    return this.getClass();
  }

  @Override
  protected void afterCreate() {
    // do nothing
  }

  @Override
  protected void afterShow() {
    // do nothing
  }

  @Override
  protected void beforePause() {
    // do nothing
  }

  @Override
  protected void beforeStop() {
    // do nothing
  }

  @Override
  public void notifyAboutInternetAvailablityChange() {
  }
  
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
      boolean _consume = false;
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
          // Back clears the lesson statistics through CardHelper.get(), which takes no learning
          // type. It then opens ZenrevioActivity with transition 0 and finishes, consuming the
          // key.
          CardHelper.get().clearLessonStatistics();
          Intent intent = new Intent(this, ZenrevioActivity.class);
          this.startActivity(intent);
          Utils.windowsTransition(0, this);
          this.finish();
          _consume = true;
          break;
      default:
          _consume = super.onKeyDown(keyCode, event);
          break;
      }
      return _consume;
  }
}
