-- Schema of the REP client database, PostgreSQL (database type 0), UTF8 database.
-- New ids are read back with currval('<table>_id_seq') after each INSERT (PGStatement), so each
-- table whose id is read back has an explicit sequence of exactly that lower-case name (no SERIAL).
-- Text columns are VARCHAR/TEXT, never CHAR: the code looks rows up with LIKE.
SET client_encoding = 'UTF8';

CREATE SEQUENCE rp_tusrcln_id_seq;
CREATE SEQUENCE rp_tclientcertif_id_seq;
CREATE SEQUENCE rp_tfoldercln_id_seq;
CREATE SEQUENCE rp_tparcelcln_id_seq;
CREATE SEQUENCE rp_tenvelope_id_seq;
CREATE SEQUENCE rp_trepaddcln_id_seq;
CREATE SEQUENCE rp_trepdir_id_seq;
CREATE SEQUENCE rp_tgroupcln_id_seq;
CREATE SEQUENCE rp_tscheduler_id_seq;

-- client settings (REPClient.loadDBProperties / saveDBProperties)
CREATE TABLE rp_tRepClient (
  repProperty VARCHAR(255) NOT NULL PRIMARY KEY,
  repValue TEXT);

CREATE TABLE rp_tUsrCln (
  usercln_id INTEGER NOT NULL DEFAULT nextval('rp_tusrcln_id_seq') PRIMARY KEY,
  fullName VARCHAR(255),
  userName VARCHAR(255),
  passwordHash VARCHAR(255),
  certificates BYTEA,
  usrRole VARCHAR(8),
  isValid INTEGER NOT NULL DEFAULT 1,
  rpbxKeysPassp TEXT,
  defaultCertifID VARCHAR(255),
  certifStrategy VARCHAR(16));

-- the box's own certificates: type 'A' authentication, 'E' encryption
CREATE TABLE rp_tClientCertif (
  certificate_id INTEGER NOT NULL DEFAULT nextval('rp_tclientcertif_id_seq') PRIMARY KEY,
  body BYTEA,
  type VARCHAR(8),
  defaultCertifID VARCHAR(255));

CREATE TABLE rp_tFolderCln (
  foldercln_id INTEGER NOT NULL DEFAULT nextval('rp_tfoldercln_id_seq') PRIMARY KEY,
  prn_foldercln_id INTEGER,
  name VARCHAR(255) NOT NULL,
  type VARCHAR(32) NOT NULL,
  bSystemDefined SMALLINT NOT NULL DEFAULT 0);

-- foldercln_id NULL: a temporary parcel (ParcelData.storeAsTmpParcel)
CREATE TABLE rp_tParcelCln (
  parcelcln_id INTEGER NOT NULL DEFAULT nextval('rp_tparcelcln_id_seq') PRIMARY KEY,
  foldercln_id INTEGER,
  parcelStatus VARCHAR(8),
  txtMessage TEXT,
  templFilePaths TEXT,
  bHas3_Or2Sign INTEGER NOT NULL DEFAULT 0);

CREATE TABLE rp_tEnvelope (
  envelope_id INTEGER NOT NULL DEFAULT nextval('rp_tenvelope_id_seq') PRIMARY KEY,
  parcelcln_id INTEGER NOT NULL,
  repID VARCHAR(255),
  parentRepID VARCHAR(255),
  rpFrom VARCHAR(255),
  rpTo TEXT,
  params TEXT,
  subj TEXT,
  bodyHash VARCHAR(255),
  bodySize BIGINT NOT NULL DEFAULT 0,
  repType VARCHAR(8),
  signedContentFile BYTEA,
  dispatchDate TIMESTAMP);

-- recipients of a sent parcel and their receipt dates
CREATE TABLE rp_tJobRpAClnID (
  parcelcln_id INTEGER NOT NULL,
  repaddresscln_id INTEGER NOT NULL,
  accessRcptDate TIMESTAMP,
  deliveryRcptDate TIMESTAMP);

-- status: 0 unlocked, 1 locked, 2 downloaded, 3 sent
CREATE TABLE rp_tParcelLock (
  parcelcln_id INTEGER NOT NULL,
  usercln_id INTEGER NOT NULL,
  status INTEGER NOT NULL DEFAULT 0,
  lockDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE rp_tParcelDataLock (
  repID VARCHAR(255) NOT NULL,
  usercln_id INTEGER NOT NULL,
  lockDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- address book: folders, addresses, groups and their members
CREATE TABLE rp_tRepDir (
  repdir_id INTEGER NOT NULL DEFAULT nextval('rp_trepdir_id_seq') PRIMARY KEY,
  prn_repdir_id INTEGER,
  name VARCHAR(255));

CREATE TABLE rp_tRepAddCln (
  repaddresscln_id INTEGER NOT NULL DEFAULT nextval('rp_trepaddcln_id_seq') PRIMARY KEY,
  repdir_id INTEGER,
  repName VARCHAR(255),
  displayedName VARCHAR(255),
  companyName VARCHAR(255),
  contactName VARCHAR(255),
  contactPhone VARCHAR(64),
  contactEmail VARCHAR(255),
  contactGSM VARCHAR(64),
  certificate BYTEA,
  comment TEXT,
  companyICO VARCHAR(32));

CREATE TABLE rp_tGroupCln (
  groupcln_id INTEGER NOT NULL DEFAULT nextval('rp_tgroupcln_id_seq') PRIMARY KEY,
  name VARCHAR(255));

CREATE TABLE rp_tRepAGrClnID (
  groupcln_id INTEGER NOT NULL,
  repaddresscln_id INTEGER NOT NULL);

-- notification e-mail addresses
CREATE TABLE rp_tEmailAdd (
  name VARCHAR(255),
  email VARCHAR(255),
  implicit SMALLINT NOT NULL DEFAULT 0);

-- scheduled send/receive tasks (cz.i.rep.client.Scheduler, SchedulerManager)
CREATE TABLE rp_tScheduler (
  scheduler_id INTEGER PRIMARY KEY DEFAULT nextval('rp_tscheduler_id_seq'),
  sendReceiveTime TIMESTAMP,
  isActive SMALLINT NOT NULL DEFAULT 1,
  isSend SMALLINT NOT NULL DEFAULT 1,
  isReceive SMALLINT NOT NULL DEFAULT 1,
  repeatHours INTEGER NOT NULL DEFAULT 1);

-- the system folders MailBoxCln.getDefaultFolder*() look up by type
INSERT INTO rp_tFolderCln (prn_foldercln_id, name, type, bSystemDefined) VALUES
  (NULL, 'Doručená pošta', 'INBOX', 1),
  (NULL, 'Odeslaná pošta', 'SENT', 1),
  (NULL, 'K odeslání', 'TOSEND', 1),
  (NULL, 'Koš', 'TRASH', 1),
  (NULL, 'Rozpracované', 'DRAFTS', 1),
  (NULL, 'Šablony', 'TEMPLATES', 1);
