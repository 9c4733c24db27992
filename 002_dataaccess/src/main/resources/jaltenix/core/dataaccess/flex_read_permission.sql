-- Read permissions that FlexDBQueryCriteria.andHasReadPermission checks: a user may read the
-- object of a type whose id is listed for that user.
CREATE TABLE flex_read_permission (
  object_type VARCHAR(100) NOT NULL,
  object_id   VARCHAR(100) NOT NULL,
  user_id     VARCHAR(100) NOT NULL,
  PRIMARY KEY (object_type, object_id, user_id)
);
