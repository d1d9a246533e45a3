package nodes;

import static org.junit.Assert.assertEquals;

import com.prinono.autolink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StatusLeafTest {
  @Test
  public void statusMapsToItsKindCode() {
    assertEquals(12, new StatusLeaf(0).getKind());
    assertEquals(18, new StatusLeaf(1).getKind());
    assertEquals(13, new StatusLeaf(2).getKind());
    assertEquals(15, new StatusLeaf(3).getKind());
    assertEquals(17, new StatusLeaf(9).getKind());
  }

  @Test
  public void resourcePackageLoads() {
    String text = RuntimeEnvironment.getApplication().getString(R.string.policy_text);
    assertEquals(true, text.contains("《") && text.contains("》"));
  }
}
