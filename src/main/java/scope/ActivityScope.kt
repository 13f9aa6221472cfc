package scope

/** What an activity holds for its screen's lifetime. */
class ActivityScope
