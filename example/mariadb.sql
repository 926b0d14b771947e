-- The database and user that the tests and the example use, and the example's table.
CREATE DATABASE IF NOT EXISTS mdp;
CREATE USER IF NOT EXISTS 'mdp'@'localhost' IDENTIFIED BY 'mdp';
GRANT ALL ON mdp.* TO 'mdp'@'localhost';
CREATE TABLE IF NOT EXISTS mdp.example_orders (
  order_id INT NOT NULL,
  line_no INT NOT NULL,
  shipped BIT NOT NULL,
  model_year YEAR,
  note VARCHAR(40),
  PRIMARY KEY (order_id, line_no)
);
