-- MemoAdd.sqlite: articles, read by ArticleManager. ZARTICLE (ZID, ZTEXT, ZSPEECH) holds the article
-- text (and its sound, none here); ZWORD links a word to article ids for its language 1 word, language 2
-- word and the two sentences. Links are AES blobs of the id; an empty blob (never NULL) means none.
-- Word, sentence and article values are AES blobs for the app's CryptoModule (AES/ECB/NoPadding
-- with its key; UTF-8 text padded with spaces to whole 16-byte blocks); each comment gives the text.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE ZARTICLE (ZID INTEGER PRIMARY KEY, ZTEXT BLOB, ZSPEECH BLOB);
INSERT INTO ZARTICLE (ZID, ZTEXT) VALUES
(1, X'361474D00ED71051AFADC48B54C12A12'), -- a
(2, X'F8A81046B2B3FB3A2863C8FE39D23F07'); -- an
CREATE TABLE ZWORD (ZWORDID INTEGER PRIMARY KEY, ZFIRSTADDITION BLOB DEFAULT X'',
  ZSECONDADDITION BLOB DEFAULT X'', ZFIRSTPHASEADDITION BLOB DEFAULT X'', ZSECONDPHASEADDITION BLOB DEFAULT X'');
-- The English nouns of level L1 take an indefinite article.
INSERT INTO ZWORD (ZWORDID, ZSECONDADDITION) VALUES
(1, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a house
(2, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a window
(3, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a table
(5, X'784BA0C8DA81A00986C09DA1F52A643E'), -- 2: an apple
(7, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a mother
(8, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a brother
(9, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a cat
(10, X'AFA7DE4AFE7D9C69ABEB566631E25900'), -- 1: a dog
(11, X'AFA7DE4AFE7D9C69ABEB566631E25900'); -- 1: a bird
