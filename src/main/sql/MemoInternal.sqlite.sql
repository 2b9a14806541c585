-- MemoInternal.sqlite: the reminders (ZREMINDERS.PROJECTION, RemainderItemClass): day (Calendar.DAY_OF_WEEK),
-- hour, minute and enabled ('true'/'false'). Left empty: ReminderService inserts the seven days on first use.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE ZREMINDERS (day INTEGER, hour INTEGER, minute INTEGER, enabled TEXT);
