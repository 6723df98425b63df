/*
 * Tags set on dialog buttons; ActionClickListener switches on them to pick the action.
 */
package unnamed;

enum MenuAction
{
    TimeLineActivity,
    CreateThoughtActivity,
    UserActivity,
    ToyUserSettingsActivity,
    DeleteDiaryEntryComment

}
