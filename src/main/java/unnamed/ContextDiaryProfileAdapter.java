/*
 * Builds a DiaryProfileAdapter through a static factory; the constructor keeps the context in its
 * own field and then copies it into the inherited context field.
 */
package unnamed;

import android.content.Context;

public final class ContextDiaryProfileAdapter extends DiaryProfileAdapter{

  private Context context2;

  private ContextDiaryProfileAdapter(Context context) {
    super(context);
    this.context2 = context;
    assignContext();
  }

  public static ContextDiaryProfileAdapter create(Context context) {
    ContextDiaryProfileAdapter instance = new ContextDiaryProfileAdapter(context);
    return instance;
  }

  private void assignContext() {
    this.context = context2;
  }

}
